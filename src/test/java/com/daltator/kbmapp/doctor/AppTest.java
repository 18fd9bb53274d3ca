/*
 * Robolectric tests of the host app: the page and plugins that MainActivity loads, the push
 * plugin's echo action, app id registration on the refresh broadcast, and that both share callback
 * activities finish at once. AppHost reaches MainActivity's web view and plugin manager, and its
 * exec results are compared as lists of messages.
 */
package com.daltator.kbmapp.doctor;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.daltator.kbmapp.doctor.wxapi.WXEntryActivity;
import com.ixtanix.damaiwechat.pay.wx.Constants;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.message.PushAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    private MainActivity main;

    @Before
    public void setUp() {
        // setup() drives a fresh MainActivity through create, start and resume before each test.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void startLoadsLaunchPageWithBothPlugins() throws Exception {
        assertEquals("file:///android_asset/www/index.html",
                shadowOf((WebView) AppHost.appView(main).getView()).getLastLoadedUrl());
        assertNotNull(AppHost.appView(main).getPluginManager().getPlugin("dmhuanxin"));
        assertNotNull(AppHost.appView(main).getPluginManager().getPlugin("DMPush"));
    }

    @Test
    public void echoEnablesPushAndAnswersTheMessage() throws Exception {
        // Order matters here: the empty-string call must fail and leave push off before "hello"
        // turns it on, and the empty array then fails with a JSON error.
        assertEquals(Arrays.asList("F09 DMPush1 sExpected one non-empty string argument."),
                AppHost.exec(main, "DMPush", "echo", "[\"\"]"));
        assertFalse(PushAgent.getInstance(main).isEnabled());
        assertEquals(Arrays.asList("S01 DMPush2 shello"), AppHost.exec(main, "DMPush", "echo", "[\"hello\"]"));
        assertTrue(PushAgent.getInstance(main).isEnabled());
        assertTrue(PushAgent.getInstance(main).isAppStarted());
        assertEquals(Arrays.asList("F08 DMPush3 sJSON error"), AppHost.exec(main, "DMPush", "echo", "[]"));
    }

    @Test
    public void weChatRefreshBroadcastRegistersTheApp() {
        // The set of registered ids is static, so it is cleared first to keep earlier
        // registrations out of the exact-set check.
        WXAPIFactory.REGISTERED_APP_IDS.clear();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
        // Broadcast receivers run on the main looper, and idling it delivers the broadcast before
        // the assertion.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(Collections.singleton(Constants.APP_ID), WXAPIFactory.REGISTERED_APP_IDS);
    }

    @Test
    public void shareCallbacksCloseAfterTakingTheIntent() {
        for (Class<? extends Activity> type : Arrays.asList(WBShareActivity.class, WXEntryActivity.class)) {
            // Only create() runs, so each activity must finish from onCreate itself.
            assertTrue(Robolectric.buildActivity(type, new Intent(Intent.ACTION_VIEW)).create().get().isFinishing());
        }
    }
}
