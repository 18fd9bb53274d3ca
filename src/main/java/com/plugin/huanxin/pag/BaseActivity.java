package com.plugin.huanxin.pag;

import android.app.Activity;

/**
 * The plain base of the plugin's comment and prescription screens.
 */
public class BaseActivity extends Activity {
}
