/*
 * Stand-in for the WeChat SDK (no registry reachable here serves it). It plays the WeChat app on
 * the phone, which keeps the app ids registered with it.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import java.util.LinkedHashSet;
import java.util.Set;

public class WXAPIFactory {

    /** The app ids that the WeChat app holds as registered. */
    public static final Set<String> REGISTERED_APP_IDS = new LinkedHashSet<>();

    public static IWXAPI createWXAPI(Context context, final String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                String registered = id != null ? id : appId;
                if (registered == null || registered.length() == 0) {
                    return false;
                }
                synchronized (REGISTERED_APP_IDS) {
                    REGISTERED_APP_IDS.add(registered);
                }
                return true;
            }
        };
    }
}
