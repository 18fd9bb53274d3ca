/*
 * Checks that CommentActivity posts a rating and text to the AppServer for patient 101. setUp
 * hands the application to RequestManager and HXParamsManager and sets the uid and token the post
 * carries. submit builds the screen for a doctor id, may check a radio button, types the text,
 * taps submit and settles, then returns the activity so finishing can be checked. Posted comments
 * are read back through server.getComments().
 */
package com.plugin.huanxin.pag.other;

import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;

import com.daltator.kbmapp.doctor.AppHost;
import com.daltator.kbmapp.doctor.R;
import com.plugin.huanxin.pag.HXParamsManager;
import com.plugin.huanxin.pag.Net.RequestManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import appserver.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CommentActivityTest {

    private AppServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
        RequestManager.init(RuntimeEnvironment.getApplication());
        HXParamsManager.getInstance().attachContext(RuntimeEnvironment.getApplication());
        HXParamsManager.getInstance().setUid("101");
        HXParamsManager.getInstance().setToken("patient-token-101");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * choice is a radio-button view id. 0 leaves the screen's default choice in place.
     */
    private CommentActivity submit(int doctorId, int choice, String content) throws InterruptedException {
        CommentActivity activity = Robolectric.buildActivity(CommentActivity.class,
                new Intent().putExtra("doctor_id", doctorId)).setup().get();
        if (choice != 0) {
            ((RadioButton) activity.findViewById(choice)).setChecked(true);
        }
        ((EditText) activity.findViewById(R.id.id_feedback_content)).setText(content);
        activity.findViewById(R.id.tv_comment_submit).performClick();
        AppHost.settle();
        return activity;
    }

    @Test
    public void postsTheRatingShownAndCloses() throws Exception {
        CommentActivity shown = submit(16, 0, "耐心细致");
        // With no choice made, "very satisfied" is already checked, and it posts as rating 3.
        // "General" posts as rating 1.
        assertTrue(((RadioButton) shown.findViewById(R.id.id_comment_very_satisfied)).isChecked());
        assertTrue(shown.isFinishing());
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        assertTrue(submit(16, R.id.id_comment_general, "还可以").isFinishing());
        assertEquals(2, server.getComments().size());
        // The uid was set as the string "101" but is posted as the number 101.
        assertEquals("{\"uid\":101,\"doctor_id\":16,\"rating\":3,\"content\":\"耐心细致\"}", server.getComments().get(0).toString());
        assertEquals(1, server.getComments().get(1).getInt("rating"));
    }

    @Test
    public void emptyTextOrRefusalKeepsTheScreenOpen() throws Exception {
        // Empty text is stopped on the device with a toast. Doctor 99 is refused by the server.
        // Either way the screen stays open and no comment is stored.
        assertFalse(submit(16, 0, "").isFinishing());
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(submit(99, 0, "没看过的医生").isFinishing());
        assertEquals(0, server.getComments().size());
    }
}
