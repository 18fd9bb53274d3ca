/*
 * Keeps the chat plugin's login and session parameters in a private shared preferences file,
 * behind a single instance created when the class loads. Each setter writes one key with apply,
 * and each getter reads it back, returning an empty string or -1 when nothing was stored.
 * attachContext must be called before the first get or set, since the preferences are opened
 * lazily from that context on first use.
 */
package com.plugin.huanxin.pag;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.Serializable;

public class HXParamsManager implements Serializable{
    /**
     * Read only once, when mHXParams is first built; attaching a different context later does not
     * change the preferences in use.
     */
    private Context  mContext;
    private static HXParamsManager mInstance;
    /**
     * Values stored under ROLE_TYPE and CHAT_TYPE; -1 from the getters means none was stored.
     */
    public static final int ROLE_TYPE_PATIENT=1;
    public static final int ROLE_TYPE_DOCTOR=2;
    public static final int CHAT_TYPE_IM=1;
    public static final int CHAT_TYPE_VIDEO=2;
    private SharedPreferences mHXParams;
    public static final String ROLE_TYPE = "role_type";
    public static final String CHAT_TYPE = "chat_type";

    static {
        mInstance = new HXParamsManager();
    }

    public static HXParamsManager getInstance(){
        return mInstance;
    }

    public void attachContext(Context context){
        mContext =context;
    }

    /**
     * Creates the preferences handle on the first call and caches it; a null mContext at that
     * moment throws NullPointerException.
     */
    public SharedPreferences getHXParams() {
        if(mHXParams==null){
            mHXParams = mContext.getSharedPreferences("hx_params_file", Context.MODE_PRIVATE);
        }
        return mHXParams;
    }

    public String getEasemobUserName(){
        return getHXParams().getString("easemob_username","");
    }

    public void setEasemobUserName(String easemobUserName){
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // following get already sees the new value.
        getHXParams().edit().putString("easemob_username",easemobUserName).apply();
    }

    public String getPwd(){
        return getHXParams().getString("pwd","");
    }

    public void setPwd(String pwd){
        getHXParams().edit().putString("pwd",pwd).apply();
    }

    public String getUid(){
        return getHXParams().getString("uid","");
    }

    public void setUid(String uid){
        getHXParams().edit().putString("uid",uid).apply();
    }

    public String getToken(){
        return getHXParams().getString("token","");
    }

    public void setToken(String token){
        getHXParams().edit().putString("token",token).apply();
    }

    public int getRoleType(){
        return getHXParams().getInt(ROLE_TYPE,-1);
    }

    public void setRoleType(int roleType){
        getHXParams().edit().putInt(ROLE_TYPE,roleType).apply();
    }

    public int getChatType(){
        return getHXParams().getInt(CHAT_TYPE,-1);
    }

    public void setChatType(int chatType){
        getHXParams().edit().putInt(CHAT_TYPE,chatType).apply();
    }

    public void setAvatorUrl(String avatorUrl){
        getHXParams().edit().putString("avatar_url",avatorUrl).apply();
    }

    public String getAvatorUrl(){
       return getHXParams().getString("avatar_url","");
    }

}
