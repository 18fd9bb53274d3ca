/*
 * Stand-in for Umeng's social SDK (no registry reachable here serves it): the activity that WeChat
 * calls back after a share. It takes the callback intent and closes.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
