/*
 * Gives the app an activity for Umeng share callbacks; all of its behavior is inherited from
 * WBShareCallBackActivity.
 */
package com.daltator.kbmapp.doctor;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {
}
