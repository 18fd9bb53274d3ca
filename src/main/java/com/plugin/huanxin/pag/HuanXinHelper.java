package com.plugin.huanxin.pag;

import android.content.Context;

import com.hyphenate.chat.EMClient;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Sets up, once per process, what the chat screens need, and carries the avatar of the party a
 * chat is opened with.
 */
public class HuanXinHelper {

    private static HuanXinHelper instance;
    private boolean inited = false;
    private String chatingAvatarUrl;

    public static synchronized HuanXinHelper getInstance() {
        if (instance == null) {
            instance = new HuanXinHelper();
        }
        return instance;
    }

    /**
     * Later calls do nothing.
     */
    public synchronized void init(Context context) {
        if (inited) {
            return;
        }
        Context appContext = context.getApplicationContext();
        EMClient.getInstance().init(appContext);
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(appContext));
        }
        inited = true;
    }

    public String getChatingAvatarUrl() {
        return chatingAvatarUrl;
    }

    public void setChatingAvatarUrl(String chatingAvatarUrl) {
        this.chatingAvatarUrl = chatingAvatarUrl;
    }
}
