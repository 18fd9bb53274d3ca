/*
 * Broadcast receiver that registers this app with the WeChat SDK under Constants.APP_ID on every
 * broadcast it receives, whatever the intent holds.
 */
package com.ixtanix.damaiwechat.pay.wx;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // 将该app注册到微信
        WXAPIFactory.createWXAPI(context, null).registerApp(Constants.APP_ID);
    }
}
