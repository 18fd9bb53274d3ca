/*
 * Holds the WeChat app id that AppRegister registers with the WeChat SDK.
 */
package com.ixtanix.damaiwechat.pay.wx;

public class Constants {
    // 微信支付相关的 appid
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
}
