/*
 * Data holder for one consultation row. It keeps the server's consult id, peer id, create_at
 * value, chat username, display name and avatar URL, plus the chat SDK conversation found for that
 * username. CustomConversationListFragment fills every field from a response row and reads them
 * when the row is tapped.
 */
package com.plugin.huanxin.pag.conversation;

import com.hyphenate.chat.EMConversation;

public class CustomEMConversation {
    private int consultId;
    /**
     * Holds the peer's id: doctor_id when a patient loaded the list, uid when a doctor did.
     */
    private int doctorId;
    /**
     * Holds the create_at value, which the list forwards to ChatActivity as consult_buy_time.
     */
    private int createAt;
    private String easemobUsername;
    private EMConversation mEmConversation;
    private String doctorName;
    private String avatarUrl;

    public int getConsultId() {
        return consultId;
    }

    public void setConsultId(int consultId) {
        this.consultId = consultId;
    }

    public int getDoctorId() {
        return doctorId;
    }

    public void setDoctorId(int doctorId) {
        this.doctorId = doctorId;
    }

    public int getCreateAt() {
        return createAt;
    }

    public void setCreateAt(int createAt) {
        this.createAt = createAt;
    }

    public EMConversation getmEmConversation() {
        return mEmConversation;
    }

    public void setmEmConversation(EMConversation mEmConversation) {
        this.mEmConversation = mEmConversation;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getEasemobUsername() {
        return easemobUsername;
    }

    public void setEasemobUsername(String easemobUsername) {
        this.easemobUsername = easemobUsername;
    }
}
