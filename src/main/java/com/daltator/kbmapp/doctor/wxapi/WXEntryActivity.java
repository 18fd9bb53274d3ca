/*
 * Provides an activity for WeChat callbacks whose behavior is all inherited from Umeng's
 * WXCallbackActivity.
 */
package com.daltator.kbmapp.doctor.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

}
