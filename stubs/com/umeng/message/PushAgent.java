/*
 * Stand-in for Umeng's push SDK (no registry reachable here serves it): the push service's agent,
 * one per app, keeping only that push is enabled and that the app started.
 */
package com.umeng.message;

import android.content.Context;

public class PushAgent {

    private static PushAgent instance;
    private boolean enabled;
    private boolean appStarted;

    private PushAgent() {
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void enable() {
        enabled = true;
    }

    public void onAppStart() {
        appStarted = true;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isAppStarted() {
        return appStarted;
    }
}
