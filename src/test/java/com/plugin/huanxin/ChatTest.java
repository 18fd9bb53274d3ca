/*
 * Drives the huanxin plugin through AppHost.exec against an AppServer started for each test, then
 * checks the screens, intents, toasts and state that follow. Before each test, setUp builds
 * MainActivity and runs the "logout" action, so no session carries over; tearDown stops the
 * server. Each action takes a JSON array holding one object, the DOCTOR payload, which tests vary
 * with String.replace. Started activities are read back from Robolectric's application shadow,
 * through nextIntent or AppHost.startNext. Results are checked as intent extras, view texts,
 * HXParamsManager and HuanXinHelper state, and the strings exec returns.
 */
package com.plugin.huanxin;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.daltator.kbmapp.doctor.AppHost;
import com.daltator.kbmapp.doctor.MainActivity;
import com.daltator.kbmapp.doctor.R;
import com.hyphenate.chat.EMClient;
import com.plugin.huanxin.pag.HXParamsManager;
import com.plugin.huanxin.pag.HuanXinHelper;
import com.plugin.huanxin.pag.chat.ChatActivity;
import com.plugin.huanxin.pag.conversation.ConversationListActivity;
import com.plugin.huanxin.pag.other.CommentActivity;
import com.plugin.huanxin.pag.other.PrescriptionActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import appserver.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * Login payload shared by every test. Variants come from replacing a quoted literal, so each
     * literal must stay unique in the string. For example, replace("\"16\"", "\"101\"") changes
     * only uid, because the user value is "doctor16" and never "16" in quotes.
     */
    private static final String DOCTOR = "{\"user\":\"doctor16\",\"psw\":\"pw\",\"uid\":\"16\",\"token\":\"doctor-token-16\","
            + "\"role\":\"DMKBMRoleDoctor\",\"type\":\"DMKBMIMTypeNormal\",\"avatar_url\":\"\"}";
    private AppServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Started before the activity and the logout call that need it, and stopped in tearDown,
        // so each test gets a fresh server.
        server = AppHost.startServer();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Logging out first keeps a session from an earlier test out of this one. The result is
        // ignored because there may be no session, and a second logout returns a failure string.
        AppHost.exec(main, "dmhuanxin", "logout", "[]");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Takes the next activity start recorded by the application shadow, or null when none is left.
     * Each call consumes one intent, so a null assertion checks that nothing else was launched.
     */
    private Intent nextIntent() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void consultationListShowsTheServersRowsAndOpensTheirChats() throws Exception {
        // coolMethod with the doctor payload opens the conversation list, filled with two rows
        // from the server.
        AppHost.exec(main, "dmhuanxin", "coolMethod", "[" + DOCTOR + "]");
        Activity list = AppHost.startNext();
        assertTrue(list instanceof ConversationListActivity);
        assertEquals(Arrays.asList("返回", "图文咨询", "李明", "张华"), AppHost.texts(list));
        ListView listView = (ListView) list.findViewById(R.id.conversation_list);
        // Clicking row 0 starts ChatActivity with that row's data. The same id 101 appears in the
        // "patient101" user id and in the doctor_id extra, along with the consult buy time.
        listView.performItemClick(null, 0, 0);
        Intent chat = nextIntent();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("patient101", chat.getStringExtra("userId"));
        assertEquals("李明", chat.getStringExtra("user_name"));
        assertEquals(101, chat.getIntExtra("doctor_id", 0));
        assertEquals(1460980944, chat.getIntExtra("consult_buy_time", 0));
        // The avatar does not travel as an extra. It is kept on the HuanXinHelper singleton as a
        // full URL on the test server's base.
        assertEquals(server.getBaseUrl() + "/pic/avatar.png", HuanXinHelper.getInstance().getChatingAvatarUrl());

        ((ViewGroup) list.findViewById(R.id.title_bar)).getChildAt(0).performClick();
        // Title-bar child 0 is the back button, whose "返回" is the first text. Clicking it finishes
        // the list.
        assertTrue(list.isFinishing());
    }

    @Test
    public void ownChatUserCannotBeChattedWith() throws Exception {
        // Logging in as "patient101", the same id as row 0, makes the row click refuse with a
        // toast and start no activity.
        AppHost.exec(main, "dmhuanxin", "coolMethod", "[" + DOCTOR.replace("\"doctor16\"", "\"patient101\"") + "]");
        Activity list = AppHost.startNext();
        ((ListView) list.findViewById(R.id.conversation_list)).performItemClick(null, 0, 0);
        assertEquals("cannot chat with yourself", ShadowToast.getTextOfLatestToast());
        assertEquals(null, nextIntent());
    }

    @Test
    public void roleAndTypeNamesAreMappedAndWrongOnesReported() throws Exception {
        // Turns the doctor into patient 101 with the video type. The uid and token are replaced
        // together so they stay a matching pair.
        String patientVideo = DOCTOR.replace("DMKBMRoleDoctor", "DMKBMRolePatient").replace("DMKBMIMTypeNormal", "DMKBMIMTypeVedio")
                .replace("\"16\"", "\"101\"").replace("doctor-token-16", "patient-token-101");
        // Valid role and type names return no messages. The names are mapped to the
        // HXParamsManager constants checked next.
        assertEquals(0, AppHost.exec(main, "dmhuanxin", "coolMethod", "[" + patientVideo + "]").size());
        assertEquals(HXParamsManager.ROLE_TYPE_PATIENT, HXParamsManager.getInstance().getRoleType());
        assertEquals(HXParamsManager.CHAT_TYPE_VIDEO, HXParamsManager.getInstance().getChatType());
        // From the patient side with video chosen, the list title is "视频咨询" and it holds one
        // doctor row.
        assertEquals(Arrays.asList("返回", "视频咨询", "王医生"), AppHost.texts(AppHost.startNext()));

        // "Doctor" is not an accepted role name, so the conversation action returns a single
        // message: F09 code first, "s插件参数错误" last.
        List<String> results = AppHost.exec(main, "dmhuanxin", "conversation", "[" + DOCTOR.replace("DMKBMRoleDoctor", "Doctor") + "]");
        assertEquals(1, results.size());
        assertTrue(results.get(0).startsWith("F09 ") && results.get(0).endsWith(" s插件参数错误"));
        // The video type set by the previous call does not survive this rejected call. The chat
        // type reads IM, and no screen opens.
        assertEquals(HXParamsManager.CHAT_TYPE_IM, HXParamsManager.getInstance().getChatType());
        assertEquals(null, nextIntent());
    }

    @Test
    public void failedLoginStopsTheSpinnerAndARefreshStillFillsTheList() throws Exception {
        // An empty password makes the login fail. The list is built by hand from the pending
        // intent so its lifecycle can be driven below.
        AppHost.exec(main, "dmhuanxin", "coolMethod", "[" + DOCTOR.replace("\"pw\"", "\"\"") + "]");
        ActivityController<ConversationListActivity> list = Robolectric.buildActivity(ConversationListActivity.class, nextIntent()).setup();
        AppHost.settle();
        // After settling, the loading view is gone and a login-failure toast shows, rather than
        // the spinner staying up.
        assertEquals(View.GONE, list.get().findViewById(R.id.ll_loading).getVisibility());
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
        // Taking the activity through pause, stop, restart, start and resume fills the rows from
        // the server, even though the login failed.
        list.pause().stop().restart().start().resume();
        AppHost.settle();
        assertEquals(Arrays.asList("返回", "图文咨询", "李明", "张华"), AppHost.texts(list.get()));
    }

    @Test
    public void chatOpensWithTheGivenExtrasAndLogoutEnds() throws Exception {
        // init is run on its own here, because "chat" is called directly without coolMethod.
        AppHost.exec(main, "dmhuanxin", "init", "[]");
        // A failed login makes "chat" return a string ending in " s登录失败", and no chat screen
        // starts.
        assertTrue(AppHost.exec(main, "dmhuanxin", "chat", "[" + DOCTOR.replace("\"pw\"", "\"\"") + "]").get(0).endsWith(" s登录失败"));
        assertEquals(null, nextIntent());
        AppHost.exec(main, "dmhuanxin", "chat", "[" + DOCTOR + "]");
        Intent chat = nextIntent();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // Neither the peer id nor the nickname is in the payload; both reach the intent from
        // elsewhere. doctor_id is the payload's uid 16.
        assertEquals("38fd2640c8f3cf488d300117a1af572a", chat.getStringExtra("userId"));
        assertEquals("嘛嘛嘛", chat.getStringExtra("user_name"));
        assertEquals(16, chat.getIntExtra("doctor_id", 0));
        assertEquals("doctor16", EMClient.getInstance().getCurrentUser());

        // The first logout ends the session with an S01 code. The second has no session left and
        // returns the logout-failure text.
        assertTrue(AppHost.exec(main, "dmhuanxin", "logout", "[]").get(0).startsWith("S01 "));
        assertTrue(AppHost.exec(main, "dmhuanxin", "logout", "[]").get(0).endsWith(" s退出登录失败"));
    }

    @Test
    public void chatSendsTextAndLeadsOnByRole() throws Exception {
        // Logs in as a doctor, so the first chat screen below is built under the doctor role.
        AppHost.exec(main, "dmhuanxin", "coolMethod", "[" + DOCTOR + "]");
        AppHost.startNext();
        Intent intent = new Intent(main, ChatActivity.class).putExtra("userId", "patient101")
                .putExtra("user_name", "李明").putExtra("doctor_id", 101);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText("请按时服药");
        chat.findViewById(R.id.btn_send).performClick();
        // The sent text appears together with the peer's nickname and the doctor's "处方" title
        // action.
        assertTrue(AppHost.texts(chat).containsAll(Arrays.asList("李明", "处方", "请按时服药")));

        ((ViewGroup) chat.findViewById(R.id.title_bar)).getChildAt(2).performClick();
        // Title-bar child 2 is the right-hand action. For a doctor it opens PrescriptionActivity,
        // where doctor_id arrives as TO_CHAT_USER_ID.
        Intent prescriptions = nextIntent();
        assertEquals(PrescriptionActivity.class.getName(), prescriptions.getComponent().getClassName());
        assertEquals(101, prescriptions.getIntExtra(PrescriptionActivity.TO_CHAT_USER_ID, 0));
        assertEquals("李明", prescriptions.getStringExtra(PrescriptionActivity.TO_CHAT_USERNICK));

        // Setting the singleton's role to patient makes the same action open CommentActivity
        // instead. putExtra overwrites doctor_id on the reused intent.
        HXParamsManager.getInstance().setRoleType(HXParamsManager.ROLE_TYPE_PATIENT);
        chat = Robolectric.buildActivity(ChatActivity.class, intent.putExtra("doctor_id", 16)).setup().get();
        ((ViewGroup) chat.findViewById(R.id.title_bar)).getChildAt(2).performClick();
        Intent comment = nextIntent();
        assertEquals(CommentActivity.class.getName(), comment.getComponent().getClassName());
        assertEquals(16, comment.getIntExtra("doctor_id", 0));
    }
}
