/*
 * Collects string constants for the chat plugin: names for special list items, broadcast actions
 * and account states, and the server base address with its endpoint paths. It extends
 * EaseConstant, so the inherited constants can also be reached through Constant.
 */
package com.plugin.huanxin.pag;

import com.hyphenate.easeui.EaseConstant;

public class Constant extends EaseConstant {
    public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
    public static final String GROUP_USERNAME = "item_groups";
    public static final String CHAT_ROOM = "item_chatroom";
    public static final String CHAT_ROBOT = "item_robots";

    public static final String MESSAGE_ATTR_ROBOT_MSGTYPE = "msgtype";

    public static final String ACTION_GROUP_CHANAGED = "action_group_changed";
    public static final String ACTION_CONTACT_CHANAGED = "action_contact_changed";
    public static final String ACCOUNT_REMOVED = "account_removed";
    public static final String ACCOUNT_CONFLICT = "conflict";

    /**
     * The endpoint paths below are relative and begin with a slash, so BASE_URL followed by a path
     * gives the full address; doctor-side paths sit under /doctor/api and the rest under /api.
     */
    public static final String BASE_URL = "https://api.health.example/test";
    public static final String URL_GET_CONSULT_IM_USERS = "/doctor/api/GetIMConsultUsers";
    public static final String URL_GET_CONSULT_IM_DOCTORS = "/api/GetIMConsultDoctors";
    public static final String URL_GET_CONSULT_VIDEO_USERS = "/doctor/api/GetVideoConsultUsers";
    public static final String URL_GET_CONSULT_VIDEO_DOCTORS = "/api/GetVideoConsultDoctors";
    public static final String URL_GET_ONLINE_STATUS = "/api/GetOnlineStatus";
    public static final String URL_COMMENT_DOCTOR = "/api/CommentDoctor";
    public static final String URL_GET_PRESCRIPTION_LIST = "/doctor/api/GetPrescriptionList";

    /**
     * Unlike the paths above, this already holds the full address with BASE_URL's value as its
     * prefix, so joining it to BASE_URL would repeat the base.
     */
    public static final String URL_UPLOAD_PRESCRIPTION= "https://api.health.example/test/doctor/api/UploadPrescription";// 医生端上传处方单

}
