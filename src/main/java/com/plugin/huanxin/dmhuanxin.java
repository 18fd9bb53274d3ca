/*
 * Cordova plugin that lets JavaScript set up Hyphenate chat and open its native screens. The init
 * action sets up HuanXinHelper and RequestManager. The conversation and chat actions first copy
 * the caller's first argument into the HXParamsManager singleton, which keeps it in shared
 * preferences. Then conversation starts ConversationListActivity, and chat starts ChatActivity
 * after a login check against the EMClient session. The coolMethod action runs init and
 * conversation in one call. Parameter problems are reported through callbackContext, callers check
 * isFinished to stop once an error was sent, and opening a screen sends no success result.
 */
package com.plugin.huanxin;

import android.content.Intent;
import android.text.TextUtils;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.EaseConstant;
import com.plugin.huanxin.pag.HXParamsManager;
import com.plugin.huanxin.pag.HuanXinHelper;
import com.plugin.huanxin.pag.Net.CommonUtil;
import com.plugin.huanxin.pag.Net.RequestManager;
import com.plugin.huanxin.pag.chat.ChatActivity;
import com.plugin.huanxin.pag.conversation.ConversationListActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class dmhuanxin extends CordovaPlugin {

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // initHX ignores args, so the same object goes on to conversation, which reads it.
        if (action.equals("coolMethod")) {
            initHX(args,callbackContext);
            conversation(args,callbackContext);
            return true;
        }else if(action.equals("init")){
            initHX(args,callbackContext);
            return true;
        }else if(action.equals("conversation")){
            conversation(args,callbackContext);
            return true;
        }else if(action.equals("chat")){
            chat(args,callbackContext);
            return true;
        }else if(action.equals("logout")){
            // Passes false, so the logout does not unbind the device token.
            logout(false,callbackContext);
            return true;
        }
        return false;
    }

    /**
     * 打开会话
     * @param args
     * @param callbackContext
     */
    private void chat(JSONArray args, final CallbackContext callbackContext) {
        try {
            // The first argument must be an object with user, psw, uid, token, role, type and
            // avatar_url; initHXParamsManager reads them all and reports a missing one itself.
            JSONObject jsonObject = args.getJSONObject(0);
            JSONObject baseInfo = new JSONObject();
            initHXParamsManager(jsonObject, callbackContext);
            // Any error already sent by initHXParamsManager finishes the context, so this check is
            // how chat learns of it and skips the login.
            if (callbackContext.isFinished()) {
                return;
            }
            // The peer's Hyphenate name, the creation time later passed as consult_buy_time, the
            // avatar, display name and id are fixed values written here; only the login
            // credentials come from the caller.
            baseInfo.put("easemob_username", "38fd2640c8f3cf488d300117a1af572a");
            baseInfo.put("create_at", 1460980944);
            baseInfo.put("avatar_url", "http://cdn.duitang.com/uploads/item/201412/19/20141219154459_3P4G2.jpeg");
            baseInfo.put("doctor_name", "嘛嘛嘛");
            baseInfo.put("doctor_id", 16);
            // Copied into final locals so the anonymous listener below can capture them;
            // baseInfo.get throws JSONException for a missing key, caught at the end.
            final String easemob_username = String.valueOf(baseInfo.get("easemob_username"));
            final int create_time = CommonUtil.getIntFromObject(baseInfo.get("create_at"));
            final String avatar_url = String.valueOf(baseInfo.get("avatar_url"));
            final String doctor_name = String.valueOf(baseInfo.get("doctor_name"));
            final int doctor_id = CommonUtil.getIntFromObject(baseInfo.get("doctor_id"));

            // These are the same user and psw keys stored above; isLogin compares user with
            // EMClient's current user to decide whether to log in again.
            String username = String.valueOf(jsonObject.get("user"));
            String pwd = String.valueOf(jsonObject.get("psw"));
            // On success ChatActivity opens with the peer's details as extras and nothing is sent
            // to JavaScript; a failed login sends only a fixed error text.
            this.isLogin(username, pwd, new IsLoginListener() {
                @Override
                public void onSuccess() {
                    Intent intent = new Intent(cordova.getActivity(), ChatActivity.class);
                    intent.putExtra(EaseConstant.EXTRA_USER_ID, easemob_username);
                    intent.putExtra("user_name", doctor_name);
                    intent.putExtra("consult_buy_time", create_time);
                    intent.putExtra("doctor_id", doctor_id);
                    // The avatar goes to the shared HuanXinHelper singleton rather than into the
                    // Intent.
                    HuanXinHelper.getInstance().setChatingAvatarUrl(avatar_url);
                    cordova.getActivity().startActivity(intent);
                }

                @Override
                public void onProgress(int progress, String status) {

                }

                @Override
                public void onError() {
                    callbackContext.error("登录失败");
                }
            });
        } catch (JSONException e) {
            // Covers a missing or non-object first argument and missing keys in jsonObject or
            // baseInfo.
            callbackContext.error("插件参数错误");
        }


    }

    /**
     * Callback for isLogin: onSuccess when a session is reused or a login succeeds, onProgress
     * forwarded from the login, and onError on failure, without its code or message.
     */
    public interface IsLoginListener{
        void onSuccess();
        void onProgress(int progress, String status);
        void onError();
    }

    /**
     * 打开会话列表
     * @param args
     * @param callbackContext
     */
    private void conversation(JSONArray args, CallbackContext callbackContext) {
        try {
            // A missing or non-object first argument throws here and is reported by the catch
            // below, before anything is stored.
            JSONObject jsonObject = args.getJSONObject(0);
            initHXParamsManager(jsonObject,callbackContext);
            if (callbackContext.isFinished()) {
                return;
            }
            // Cordova calls execute off the UI thread, so the activity start is posted there; no
            // success result is ever sent for this action.
            cordova.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    Intent intent = new Intent(cordova.getActivity(), ConversationListActivity.class);
                    cordova.getActivity().startActivity(intent);
                }
            });
        } catch (JSONException e) {
            callbackContext.error("插件参数错误");
        }
    }

    /**
     * 初始化参数
     * @param jsonObject
     * @param callbackContext
     */
    private void initHXParamsManager(JSONObject jsonObject,CallbackContext callbackContext) {
        try {
            // JSONObject.get throws for a missing key, so every listed key is required; a JSON
            // null becomes the text "null" through String.valueOf.
            String easemob_username = String.valueOf(jsonObject.get("user"));
            String easemob_pwd = String.valueOf(jsonObject.get("psw"));
            String uid = String.valueOf(jsonObject.get("uid"));
            String token = String.valueOf(jsonObject.get("token"));
            String roleType = String.valueOf(jsonObject.get("role"));
            String chatType =String.valueOf(jsonObject.get("type"));
            String avatorUrl=String.valueOf(jsonObject.get("avatar_url"));
            // "DMKBMRoleDoctor" maps to 2 and "DMKBMRolePatient" to 1, matching HXParamsManager.
            // Any other value reports an error, but 1 is still stored and the method goes on; the
            // callers then open no screen.
            int role_type=HXParamsManager.ROLE_TYPE_PATIENT;
            // String.valueOf never returns null, so this only catches an empty string value.
            if(!TextUtils.isEmpty(roleType)){
               if(roleType.equals("DMKBMRoleDoctor")){
                   role_type=HXParamsManager.ROLE_TYPE_DOCTOR;
               }else if(roleType.equals("DMKBMRolePatient")){
                   role_type=HXParamsManager.ROLE_TYPE_PATIENT;
               }else{
                   callbackContext.error("插件参数错误");
               }
            }else{
                callbackContext.error("插件参数错误");
            }
            // The type text is mapped the same way: "DMKBMIMTypeNormal" gives CHAT_TYPE_IM (1) and
            // "DMKBMIMTypeVedio" gives CHAT_TYPE_VIDEO (2); anything else sends an error but keeps
            // 1.
            int chat_type=HXParamsManager.CHAT_TYPE_IM;
            if(!TextUtils.isEmpty(chatType)){
                if(chatType.equals("DMKBMIMTypeNormal")){
                    chat_type=HXParamsManager.CHAT_TYPE_IM;
                }else if(chatType.equals("DMKBMIMTypeVedio")){
                    chat_type=HXParamsManager.CHAT_TYPE_VIDEO;
                }else{
                    callbackContext.error("插件参数错误");
                }
            }else{
                callbackContext.error("插件参数错误");
            }
            // All seven values are written even after an error was sent, because error does not
            // return. attachContext must come first because getHXParams needs the context the
            // first time it builds the preferences.
            HXParamsManager hxParamsManager = HXParamsManager.getInstance();
            hxParamsManager.attachContext(cordova.getActivity().getApplication().getApplicationContext());
            hxParamsManager.setRoleType(role_type);
            hxParamsManager.setChatType(chat_type);
            hxParamsManager.setEasemobUserName(easemob_username);
            hxParamsManager.setPwd(easemob_pwd);
            hxParamsManager.setUid(uid);
            hxParamsManager.setToken(token);
            hxParamsManager.setAvatorUrl(avatorUrl);
        } catch (JSONException e) {
            callbackContext.error("插件参数错误");
        }
    }

    /**
     * 初始化环信及网络请求
     * @param args
     * @param callbackContext
     */
    private void initHX(JSONArray args, CallbackContext callbackContext) {
        // Passes the activity to HuanXinHelper but the application context to RequestManager;
        // nothing is sent back to JavaScript.
        HuanXinHelper.getInstance().init(cordova.getActivity());
        RequestManager.init(cordova.getActivity().getApplicationContext());
    }

    /**
     * Reads differently named keys than initHXParamsManager: easemob_username and easemob_pwd,
     * plus role_type and chat_type as numbers stored without any text mapping. getInt throws for a
     * missing or non-numeric value.
     */
    private void init(JSONArray args, CallbackContext callbackContext) {
        try {
            JSONObject jsonObject = args.getJSONObject(0);
            String easemob_username = String.valueOf(jsonObject.get("easemob_username"));
            String easemob_pwd = String.valueOf(jsonObject.get("easemob_pwd"));
            String uid = String.valueOf(jsonObject.get("uid"));
            String token = String.valueOf(jsonObject.get("token"));
            int role_type = jsonObject.getInt("role_type");
            int chat_type =jsonObject.getInt("chat_type");
            String avatorUrl=String.valueOf(jsonObject.get("avatar_url"));
            HXParamsManager hxParamsManager = HXParamsManager.getInstance();
            hxParamsManager.attachContext(cordova.getActivity().getApplication().getApplicationContext());
            hxParamsManager.setRoleType(role_type);
            hxParamsManager.setChatType(chat_type);
            hxParamsManager.setEasemobUserName(easemob_username);
            hxParamsManager.setPwd(easemob_pwd);
            hxParamsManager.setUid(uid);
            hxParamsManager.setToken(token);
            hxParamsManager.setAvatorUrl(avatorUrl);
        } catch (JSONException e) {
            callbackContext.error("插件参数错误");
        }
    }

    /**
     * Opens the conversation list on the UI thread for a non-empty message and otherwise sends an
     * error; it stores no parameters first.
     */
    private void coolMethod(String message, CallbackContext callbackContext) {
        if (message != null && message.length() > 0) {
            cordova.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    Intent intent = new Intent(cordova.getActivity(), ConversationListActivity.class);
                    cordova.getActivity().startActivity(intent);
                }
            });

        } else {
            callbackContext.error("Expected one non-empty string argument.");
        }
    }

    private void isLogin(final String user, final String pwd,final IsLoginListener isLoginListener){
        // An existing session is reused only if it is the given user's and both logged in and
        // connected; otherwise the given credentials log in again.
        if(EMClient.getInstance().isLoggedInBefore()&& EMClient.getInstance().isConnected()
                && user.equals(EMClient.getInstance().getCurrentUser())){
            // Even the reuse path posts onSuccess to the UI thread, so chat's startActivity runs
            // there in this case.
            cordova.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    isLoginListener.onSuccess();
                }
            });
        }else{
            cordova.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    // Only the login call starts on the UI thread; the listener methods then run
                    // wherever EMClient delivers its callbacks.
                    EMClient.getInstance().login(user, pwd, new EMCallBack() {
                        @Override
                        public void onSuccess() {
                            isLoginListener.onSuccess();
                        }

                        @Override
                        public void onProgress(int progress, String status) {
                            isLoginListener.onProgress(progress,status);
                        }

                        @Override
                        public void onError(int code, String message) {
                            // The error code and message are dropped, so chat can report only its
                            // fixed failure text.
                            isLoginListener.onError();
                        }
                    });
                }
            });
        }
    }

    private void logout(boolean unbindDeviceToken, final CallbackContext callbackContext) {
        // Answers JavaScript through the Hyphenate callback: success with no value, or a fixed
        // failure text; progress is ignored.
        EMClient.getInstance().logout(unbindDeviceToken, new EMCallBack() {

            @Override
            public void onSuccess() {
                callbackContext.success();
            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int code, String error) {
                callbackContext.error("退出登录失败");
            }
        });
    }
}
