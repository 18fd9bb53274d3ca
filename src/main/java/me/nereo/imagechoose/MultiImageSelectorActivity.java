/*
 * Lists the paths of all external images once, in onCreate, shows them as grid thumbnails and
 * tracks taps in mSelected. In single mode a tap returns at once; in multi mode taps toggle picks
 * up to the limit, and the title bar's right button returns them. The camera cell, when shown,
 * takes position 0 and shifts every picture by one, and a photo taken there is returned alone
 * through onActivityResult. Every result is returned by returnResult.
 */
package me.nereo.imagechoose;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.daltator.kbmapp.doctor.R;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.hyphenate.easeui.widget.EaseTitleBar;

import java.io.File;
import java.util.ArrayList;

/**
 * Picks pictures from the phone, newest first, and returns their paths as the "select_result"
 * extra. With show_camera the first cell takes a new photo with the camera app instead.
 */
public class MultiImageSelectorActivity extends Activity {

    public static final String EXTRA_SHOW_CAMERA = "show_camera";
    public static final String EXTRA_SELECT_COUNT = "max_select_count";
    public static final String EXTRA_SELECT_MODE = "select_count_mode";
    public static final String EXTRA_RESULT = "select_result";
    public static final int MODE_SINGLE = 0;
    public static final int MODE_MULTI = 1;
    private static final int REQUEST_CAMERA = 100;

    private final ArrayList<String> mImages = new ArrayList<>();
    /**
     * Paths are kept in tap order, which is the order returned, and are only added while fewer
     * than mMaxCount are held.
     */
    private final ArrayList<String> mSelected = new ArrayList<>();
    private boolean mShowCamera;
    private int mMaxCount;
    private int mMode;
    /**
     * The file the camera app is told to write to; onActivityResult checks that it exists.
     */
    private File mCameraFile;
    private ImageGridAdapter mAdapter;
    private EaseTitleBar mTitleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_selector);
        // Absent extras mean the camera cell is shown, at most 9 pictures may be picked, and multi
        // mode is used.
        mShowCamera = getIntent().getBooleanExtra(EXTRA_SHOW_CAMERA, true);
        mMaxCount = getIntent().getIntExtra(EXTRA_SELECT_COUNT, 9);
        mMode = getIntent().getIntExtra(EXTRA_SELECT_MODE, MODE_MULTI);

        mTitleBar = (EaseTitleBar) findViewById(R.id.title_bar);
        mTitleBar.setTitle("选择图片");
        mTitleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        mTitleBar.setRightLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The done button does nothing until at least one picture is picked.
                if (!mSelected.isEmpty()) {
                    returnResult(mSelected);
                }
            }
        });
        updateDoneText();

        loadImages();
        GridView grid = (GridView) findViewById(R.id.grid);
        mAdapter = new ImageGridAdapter();
        grid.setAdapter(mAdapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With the camera cell, position 0 is the camera and position 3 is mImages[2];
                // getItem does that shift.
                if (mShowCamera && position == 0) {
                    openCamera();
                } else {
                    selectImage(mAdapter.getItem(position));
                }
            }
        });
    }

    private void loadImages() {
        // The query runs on the main thread before the grid is set up, newest first by DATE_ADDED.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Rows whose file is gone are skipped, so every listed path existed at load time.
                if (path != null && new File(path).exists()) {
                    mImages.add(path);
                }
            }
            cursor.close();
        }
    }

    private void selectImage(String path) {
        // Single mode returns the tapped picture at once and ignores the limit.
        if (mMode == MODE_SINGLE) {
            ArrayList<String> result = new ArrayList<>();
            result.add(path);
            returnResult(result);
        } else if (mSelected.contains(path)) {
            mSelected.remove(path);
        } else if (mSelected.size() >= mMaxCount) {
            Toast.makeText(this, "最多只能选择" + mMaxCount + "张图片", Toast.LENGTH_SHORT).show();
        } else {
            mSelected.add(path);
        }
        updateDoneText();
        mAdapter.notifyDataSetChanged();
    }

    private void updateDoneText() {
        // The text shows picks over the limit, e.g. "(2/9)" after two picks with the default
        // limit.
        mTitleBar.setRightText("完成(" + mSelected.size() + "/" + mMaxCount + ")");
    }

    private void openCamera() {
        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // The timestamped name in the app's own external pictures folder gives each shot a new
        // file.
        mCameraFile = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCameraFile));
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled shot, a failed one, or one that left no file returns nothing and keeps the
        // picker open.
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK && mCameraFile != null && mCameraFile.exists()) {
            ArrayList<String> result = new ArrayList<>();
            // The photo is returned alone, regardless of mode and of any pictures already picked.
            result.add(mCameraFile.getAbsolutePath());
            returnResult(result);
        }
    }

    private void returnResult(ArrayList<String> paths) {
        Intent data = new Intent();
        data.putStringArrayListExtra(EXTRA_RESULT, paths);
        setResult(RESULT_OK, data);
        finish();
    }

    private class ImageGridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mImages.size() + (mShowCamera ? 1 : 0);
        }

        @Override
        public String getItem(int position) {
            return mImages.get(mShowCamera ? position - 1 : position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(MultiImageSelectorActivity.this, R.layout.item_select_image, null);
            }
            ImageView image = (ImageView) convertView.findViewById(R.id.image);
            TextView mark = (TextView) convertView.findViewById(R.id.tv_mark);
            if (mShowCamera && position == 0) {
                // The camera cell clears the image, since a recycled picture cell may still show
                // one.
                image.setImageBitmap(null);
                mark.setText("拍照");
                mark.setVisibility(View.VISIBLE);
            } else {
                String path = getItem(position);
                // The thumbnail is decoded on the main thread for a 100dp square, and BitmapHelper
                // crops it from the middle.
                int size = EaseCommonUtils.dip2px(MultiImageSelectorActivity.this, 100);
                Bitmap bitmap = BitmapHelper.extractThumbNail(path, size, size, true);
                image.setImageBitmap(bitmap);
                mark.setText("已选");
                mark.setVisibility(mSelected.contains(path) ? View.VISIBLE : View.GONE);
            }
            return convertView;
        }
    }
}
