/*
 * Covers the image picker, the image browser and the browser's delete flow as the upload screen
 * uses them. MediaProvider answers picture queries once it is registered under
 * MediaStore.AUTHORITY. Its query returns a single DATA column listing PATHS, which the picker
 * test fills before registering it. setUp copies the stub PNG into three cache files whose paths
 * serve as the pictures. delivered sends an intent through a Parcel, so each screen receives
 * copies of the lists, as it would between real activities.
 */
package me.nereo.imagechoose;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.daltator.kbmapp.doctor.AppHost;
import com.daltator.kbmapp.doctor.R;
import com.plugin.huanxin.pag.HuanXinHelper;
import com.plugin.huanxin.pag.other.UploadPrescriptionActivity;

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
import uk.co.senab.photoview.PhotoView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PicturesTest {

    /** The phone's picture store, which the host provides. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Static, so a test can fill it before Robolectric builds the provider. Tests share it, so
         * the test that uses it clears it first.
         */
        static final List<String> PATHS = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Projection, selection and sort order are ignored. There is one row per path, in list
            // order.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            for (String path : PATHS) {
                cursor.addRow(new Object[]{path});
            }
            return cursor;
        }

        /** The scan that a file handed to the camera gets. */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            // Whatever method is named, the answer holds the same fixed media URI under
            // EXTRA_STREAM.
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI is reported as a PNG image.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are not supported: insert stores nothing, and delete and update report no
            // changed rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private AppServer server;
    private final List<String> pictures = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
        HuanXinHelper.getInstance().init(RuntimeEnvironment.getApplication());
        // Three separate copies of one stub image, named p0 to p2, so each has its own path.
        for (int i = 0; i < 3; i++) {
            File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "p" + i + ".png");
            Files.copy(new File("stubs/appserver/rx-1001.png").toPath(), picture.toPath());
            pictures.add(picture.getPath());
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Intent nextIntent() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The intent as the receiving screen gets it on a phone: parcelled, so its lists are copies. */
    private static Intent delivered(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // The read position must return to 0 after writing, or createFromParcel would read past
        // the data.
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        // Recycled only after the copy is built, because the copy is read from this parcel.
        parcel.recycle();
        return copy;
    }

    private static PhotoView photoView(ViewGroup pager) {
        // Takes the photo view from the pager's first attached page.
        return (PhotoView) pager.getChildAt(0).findViewById(R.id.show_picttrue_photoview);
    }

    @Test
    public void browsesUrlsFromTheStartPositionAndClosesOnATap() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<String> urls = new ArrayList<>(Arrays.asList(server.getBaseUrl() + "/pic/rx-1001.png", server.getBaseUrl() + "/pic/avatar.png"));
        // Opens two URLs starting at index 1, which the browser reports as its current item.
        new ImageBroseListener(caller, urls, 1).startToViewPager();
        ImageBrowserActivity browser = Robolectric.buildActivity(ImageBrowserActivity.class, nextIntent()).setup().get();
        AppHost.settle();
        assertEquals(1, browser.getCurrentItem());
        PointsHintView dots = (PointsHintView) browser.findViewById(R.id.show_picture_pointsHintview);
        assertEquals(View.VISIBLE, dots.getVisibility());
        // One dot per URL.
        assertEquals(2, dots.getChildCount());
        // Redraws the dots with three, then highlights index 2, so the next call must rebuild with
        // fewer dots than that index.
        dots.initView(3, 1);
        dots.setCurrent(2);
        dots.initView(2, 1); // fewer dots than the highlighted index
        assertEquals(2, dots.getChildCount());
        // When the browser is opened from URLs, the delete button is hidden.
        assertEquals(View.GONE, browser.findViewById(R.id.iv_delete_picture).getVisibility());
        ViewGroup pager = (ViewGroup) browser.findViewById(R.id.show_picture_pagerview);
        photoView(pager).performClick();
        assertTrue(browser.isFinishing());
    }

    @Test
    public void deletesFromTheUploadsPicturesAndAsksBeforeTheLast() throws Exception {
        // Built directly with only the nickname extra, since the list screen is not involved here.
        UploadPrescriptionActivity upload = Robolectric.buildActivity(UploadPrescriptionActivity.class,
                new Intent().putExtra("to_chat_usernick", "李明")).setup().get();
        upload.findViewById(R.id.img_add).performClick();
        Intent picker = nextIntent();
        shadowOf(upload).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", new ArrayList<>(pictures)));
        GridView grid = (GridView) upload.findViewById(R.id.gv_image_selector);
        // Tapping the second picture opens the browser there, so the counter reads "2/3".
        View cell = grid.getAdapter().getView(1, null, grid);
        cell.findViewById(R.id.grid_item_image).performClick();
        Intent toBrowser = nextIntent();
        // Delivered as a parcelled copy, so deleting in the browser cannot change the upload
        // screen's list through a shared object.
        ImageBrowserActivity browser = Robolectric.buildActivity(ImageBrowserActivity.class, delivered(toBrowser)).setup().get();
        TextView counter = (TextView) browser.findViewById(R.id.tv_picture_position_total);
        assertEquals("2/3", counter.getText().toString());
        // When browsing the upload's pictures, a text counter is shown in place of the dots.
        assertEquals(View.GONE, browser.findViewById(R.id.show_picture_pointsHintview).getVisibility());
        browser.findViewById(R.id.iv_delete_picture).performClick();
        // Deleting the current picture leaves 2 of 2: what was the third picture moves up to
        // position 2.
        assertEquals("2/2", counter.getText().toString());
        Intent result = shadowOf(browser).getResultIntent();
        // After each delete, the result intent carries the remaining paths in order.
        assertEquals(Arrays.asList(pictures.get(0), pictures.get(2)), result.getStringArrayListExtra("select_result"));
        shadowOf(upload).receiveResult(toBrowser, Activity.RESULT_OK, delivered(result));
        // The upload screen takes the two remaining paths, and its grid shows 2 + 1 = 3 cells.
        assertEquals(3, grid.getAdapter().getCount());

        Intent one = new Intent(toBrowser).putStringArrayListExtra("photos", new ArrayList<>(pictures.subList(0, 1)));
        browser = Robolectric.buildActivity(ImageBrowserActivity.class, one).setup().get();
        browser.findViewById(R.id.iv_delete_picture).performClick();
        // Deleting the only picture asks for confirmation first instead of finishing.
        assertFalse(browser.isFinishing());
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确认删除？", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the main looper's queued work, after which the browser has finished with RESULT_OK.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(browser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(browser).getResultCode());
        shadowOf(upload).receiveResult(toBrowser, Activity.RESULT_OK, shadowOf(browser).getResultIntent());
        // With no pictures left, the add button returns and the grid is hidden.
        assertEquals(View.VISIBLE, upload.findViewById(R.id.img_add).getVisibility());
        assertEquals(View.GONE, grid.getVisibility());
    }

    @Test
    public void pickerReturnsTheChosenPicturesOrANewPhoto() throws Exception {
        MediaProvider.PATHS.clear();
        // "/gone.png" has no file, so the grid leaves it out. Its 3 cells are the camera at 0, p0
        // at 1 and p1 at 2.
        MediaProvider.PATHS.addAll(Arrays.asList(pictures.get(0), "/gone.png", pictures.get(1)));
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        Intent intent = new Intent().putExtra("show_camera", true).putExtra("max_select_count", 1).putExtra("select_count_mode", 1);
        MultiImageSelectorActivity picker = Robolectric.buildActivity(MultiImageSelectorActivity.class, intent).setup().get();
        GridView grid = (GridView) picker.findViewById(R.id.grid);
        assertEquals(3, grid.getAdapter().getCount());
        // With a limit of 1, p1 is picked first, so tapping p0 is refused with a toast and the
        // screen stays open.
        grid.performItemClick(null, 2, 2);
        grid.performItemClick(null, 1, 1);
        assertEquals("最多只能选择1张图片", ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isFinishing());
        ((ViewGroup) picker.findViewById(R.id.title_bar)).getChildAt(2).performClick();
        // In this mode the choice is returned only when the title-bar action is tapped.
        assertEquals(Arrays.asList(pictures.get(1)), shadowOf(picker).getResultIntent().getStringArrayListExtra("select_result"));

        // In mode 0, a single tap returns that picture at once, without the title-bar action.
        picker = Robolectric.buildActivity(MultiImageSelectorActivity.class, intent.putExtra("select_count_mode", 0)).setup().get();
        ((GridView) picker.findViewById(R.id.grid)).performItemClick(null, 1, 1);
        assertEquals(Arrays.asList(pictures.get(0)), shadowOf(picker).getResultIntent().getStringArrayListExtra("select_result"));

        picker = Robolectric.buildActivity(MultiImageSelectorActivity.class, intent).setup().get();
        ((GridView) picker.findViewById(R.id.grid)).performItemClick(null, 0, 0);
        // The camera cell starts an image-capture intent and creates a file in the app's external
        // pictures directory before any result.
        Intent camera = nextIntent();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        File photo = picker.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles()[0];
        assertNull(shadowOf(picker).getResultIntent());
        // Writes picture data into that file, as the camera app would, then returns RESULT_OK with
        // no data. The file's path comes back as the selection.
        Files.copy(new File(pictures.get(2)).toPath(), photo.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        shadowOf(picker).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(Arrays.asList(photo.getPath()), shadowOf(picker).getResultIntent().getStringArrayListExtra("select_result"));
    }
}
