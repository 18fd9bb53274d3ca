/*
 * Drives the prescription list, detail and upload screens as doctor 16 against the AppServer,
 * where patient 101 has prescriptions and 102 has none. list builds PrescriptionActivity for a
 * patient and settles. uploadWithPicture opens the upload screen from the list's title bar and
 * picks one file copied from the stub PNG, by feeding the picker a made-up result. submit taps the
 * upload's title-bar action, which asks for confirmation before sending. nextIntent takes started
 * intents in order, so each call reads the launch made by the step just before it.
 */
package com.plugin.huanxin.pag.other;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.daltator.kbmapp.doctor.AppHost;
import com.daltator.kbmapp.doctor.R;
import com.plugin.huanxin.pag.HXParamsManager;
import com.plugin.huanxin.pag.HuanXinHelper;
import com.plugin.huanxin.pag.Net.RequestManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import appserver.AppServer;
import me.nereo.imagechoose.ImageBrowserActivity;
import me.nereo.imagechoose.MultiImageSelectorActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PrescriptionTest {

    private AppServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
        Context app = RuntimeEnvironment.getApplication();
        // The helper, request manager and params manager are all set up on the application before
        // any screen is built.
        HuanXinHelper.getInstance().init(app);
        RequestManager.init(app);
        HXParamsManager.getInstance().attachContext(app);
        HXParamsManager.getInstance().setUid("16");
        HXParamsManager.getInstance().setToken("doctor-token-16");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Intent nextIntent() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private PrescriptionActivity list(int patientId) throws InterruptedException {
        Intent intent = new Intent().putExtra(PrescriptionActivity.TO_CHAT_USER_ID, patientId)
                .putExtra(PrescriptionActivity.TO_CHAT_USERNICK, "李明");
        PrescriptionActivity activity = Robolectric.buildActivity(PrescriptionActivity.class, intent).setup().get();
        AppHost.settle();
        return activity;
    }

    /** The upload screen as the list opens it, with one picture picked. */
    private UploadPrescriptionActivity uploadWithPicture(PrescriptionActivity list) throws Exception {
        ((ViewGroup) list.findViewById(R.id.title_bar)).getChildAt(2).performClick();
        // Built from the intent the list launched, so it receives the list's extras.
        UploadPrescriptionActivity upload = Robolectric.buildActivity(UploadPrescriptionActivity.class, nextIntent()).setup().get();
        upload.findViewById(R.id.img_add).performClick();
        Intent picker = nextIntent();
        assertEquals(MultiImageSelectorActivity.class.getName(), picker.getComponent().getClassName());
        // The picker is started with room for at most 9 pictures.
        assertEquals(9, picker.getIntExtra("max_select_count", 0));
        File picture = new File(upload.getCacheDir(), "rx.png");
        // The stub path is relative to the working directory the tests run in.
        Files.copy(new File("stubs/appserver/rx-1001.png").toPath(), picture.toPath());
        shadowOf(upload).receiveResult(picker, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra("select_result", new ArrayList<>(Arrays.asList(picture.getPath()))));
        // With one picture chosen, the add button hides and the grid holds one more cell than
        // there are pictures.
        assertEquals(View.GONE, upload.findViewById(R.id.img_add).getVisibility());
        assertEquals(2, ((GridView) upload.findViewById(R.id.gv_image_selector)).getAdapter().getCount());
        return upload;
    }

    private void submit(UploadPrescriptionActivity upload) throws InterruptedException {
        ((ViewGroup) upload.findViewById(R.id.title_bar)).getChildAt(2).performClick();
    }

    @Test
    public void listDetailAndUpload() throws Exception {
        // Patient 102 has no prescriptions, so the empty view shows.
        assertEquals(View.VISIBLE, list(102).findViewById(R.id.empty_view).getVisibility());
        PrescriptionActivity list = list(101);
        List<String> texts = AppHost.texts(list);
        assertTrue(texts.containsAll(Arrays.asList("上传药方", "1001", "已支付")));

        ListView rows = (ListView) list.findViewById(R.id.prescription_list);
        // The click handler sits on the row's inner ll_prescription view, so the test clicks that
        // view on a row taken straight from the adapter.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.ll_prescription).performClick();
        Activity detail = Robolectric.buildActivity(PrescriptionDetailActivity.class, nextIntent()).setup().get();
        AppHost.settle();
        assertTrue(AppHost.texts(detail).containsAll(Arrays.asList("李明", "板蓝根颗粒，每日三次，每次一袋", "已支付")));
        GridView grid = (GridView) detail.findViewById(R.id.gv_image_selector);
        View cell = grid.getChildAt(0);
        // The server's 120 px picture, not the 48 px placeholder.
        assertEquals(120, ((ImageView) cell.findViewById(R.id.grid_item_image)).getDrawable().getIntrinsicWidth());
        grid.performItemClick(cell, 0, 0);
        Intent browser = nextIntent();
        assertEquals(ImageBrowserActivity.class.getName(), browser.getComponent().getClassName());
        // The browser receives the prescription's picture as a full URL on the test server's base.
        assertEquals(Arrays.asList(server.getBaseUrl() + "/pic/rx-1001.png"), browser.getStringArrayListExtra("photos"));

        UploadPrescriptionActivity upload = uploadWithPicture(list);
        submit(upload);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("我已确认药方无误，立即上传？", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        submit(upload); // confirmed again while the first upload runs
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        assertTrue(upload.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(upload).getResultCode());
        // Returning RESULT_OK to the list, as the upload screen does, makes it reload, so the new
        // unpaid row 1002 appears.
        shadowOf(list).receiveResult(new Intent(list, UploadPrescriptionActivity.class), Activity.RESULT_OK, null);
        AppHost.settle();
        assertTrue(AppHost.texts(list).containsAll(Arrays.asList("1002", "未支付", "1001")));
        // With no row 1003, the second confirmation during the first upload did not send a second
        // prescription.
        assertFalse(AppHost.texts(list).contains("1003"));
    }

    @Test
    public void uploadChecksPicturesNetworkAndServerAnswer() throws Exception {
        PrescriptionActivity list = list(101);
        ((ViewGroup) list.findViewById(R.id.title_bar)).getChildAt(2).performClick();
        UploadPrescriptionActivity empty = Robolectric.buildActivity(UploadPrescriptionActivity.class, nextIntent()).setup().get();
        submit(empty);
        // Submitting with no pictures shows a dialog rather than a toast.
        assertEquals("请上传处方照片！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        UploadPrescriptionActivity upload = uploadWithPicture(list);
        ConnectivityManager connectivity = (ConnectivityManager) upload.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        // The current network is saved before it is removed, so it can be put back later. With no
        // network, submit stops at a toast.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        submit(upload);
        assertEquals("当前没有可用的网络链接", ShadowToast.getTextOfLatestToast());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // With an unknown token the server rejects the upload. Its message shows as a toast and
        // the screen stays open.
        HXParamsManager.getInstance().setToken("expired");
        submit(upload);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        assertEquals("登录信息已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        assertFalse(upload.isFinishing());
    }
}
