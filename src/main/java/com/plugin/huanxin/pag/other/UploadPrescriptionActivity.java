/*
 * Lets the user attach up to nine prescription photos for the patient named in the intent extras
 * and upload them to the server. Photos come from MultiImageSelectorActivity and can be viewed and
 * removed in ImageBrowserActivity. Both return through onActivityResult, which updates the
 * mSelectImagePath list shared with the grid adapter. The submit button checks the patient name,
 * at least one photo and the network, then asks for confirmation. UploadPrescription then scales
 * the photos on the calling thread and posts them from a worker thread, which reports back through
 * MyHandler: success returns RESULT_OK and closes the screen, failure shows a message and allows
 * another try.
 */
package com.plugin.huanxin.pag.other;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.easeui.ui.AutoGridView;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.hyphenate.easeui.widget.EaseTitleBar;
import com.daltator.kbmapp.doctor.R;
import com.plugin.huanxin.pag.BaseActivity;
import com.plugin.huanxin.pag.HXParamsManager;
import com.plugin.huanxin.pag.Net.CommonUtil;
import com.plugin.huanxin.pag.Net.RequestManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.nereo.imagechoose.BitmapHelper;
import me.nereo.imagechoose.ImageBrowserActivity;
import me.nereo.imagechoose.MultiImageSelectorActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 类描述:上传药方界面
 */

public class UploadPrescriptionActivity extends BaseActivity {

    /**
     * Request codes that tell onActivityResult which screen answered: results from the picker are
     * appended, results from the browser replace the selection.
     */
    public static final int REQUEST_IMAGE_CODE = 1;
    public static final int REQUEST_IMAGE_DELETE = 2;
    /**
     * Message codes sent from the upload thread to MyHandler.
     */
    private static final int CM_PUBLISH_CONTENT_FAILD = 1002;
    private static final int CM_PUBLISH_CONTENT_SUCCESS = 1001;
    /**
     * Upper limit on selected photos; the picker is only offered the remaining count, and the add
     * slot refuses once the limit is reached.
     */
    private static int imageCountMax = 9;
    /**
     * Created once in initData and afterwards only changed in place, since this same object is
     * given to imageSelectorAdapter and to the browser intent.
     */
    private ArrayList<String> mSelectImagePath;
    private ImageSelectorAdapter imageSelectorAdapter;
    private AutoGridView gvImageSelector;
    private int mPosition = -1;
    private ImageView mIvImageAdd;
    private String userNick;
    private int patientId;
    private TextView mTvPatientName;
    /**
     * Set while an upload runs, so a second confirmation starts no second upload.
     */
    private boolean mUploading;
    /**
     * Created while the activity is constructed on the main thread, so messages sent from the
     * upload thread are handled on the main thread.
     */
    private Handler mHandler = new MyHandler(UploadPrescriptionActivity.this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.em_activity_upload_prescription);

        initTitleBar();
        mIvImageAdd = (ImageView) findViewById(R.id.img_add);
        gvImageSelector = (AutoGridView) findViewById(R.id.gv_image_selector);
        mTvPatientName = (TextView) findViewById(R.id.tv_patient_name);
        // Sizes the standalone add image before any photo is chosen; onActivityResult sizes it
        // again when the selection becomes empty.
        setIvImageAddLayoutParams();
        initData();
    }

    private void initData() {
        mSelectImagePath = new ArrayList<>();

        mIvImageAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startToImgSelActivity();
            }
        });
        Intent intent = getIntent();
        if (intent != null) {
            userNick = intent.getStringExtra(PrescriptionActivity.TO_CHAT_USERNICK);
            // patientId stays -1 if the extra is absent; it is sent as the uid upload parameter.
            patientId = intent.getIntExtra(PrescriptionActivity.TO_CHAT_USER_ID, -1);
            if (!TextUtils.isEmpty(userNick)) {
                mTvPatientName.setText(userNick);
            }
        }
        imageSelectorAdapter = new ImageSelectorAdapter(this, mSelectImagePath, imageCountMax);
        imageSelectorAdapter.setOnImgClickListener(new ImageSelectorAdapter.OnImgClickListener() {
            @Override
            public void onClick(ImageSelectorAdapter.ViewHolder holder, int position) {
                // Positions inside the list are existing photos and open the browser with delete
                // enabled; any other position counts as the add slot, which opens the picker until
                // nine photos are chosen.
                if (position < mSelectImagePath.size()) {
                    Intent intent = new Intent(UploadPrescriptionActivity.this, ImageBrowserActivity.class);
                    intent.putStringArrayListExtra(ImageBrowserActivity.INTENT_IMAGE_URLS_NAME, mSelectImagePath);
                    intent.putExtra(ImageBrowserActivity.INTENT_START_POSITION, position);
                    intent.putExtra(ImageBrowserActivity.INTENT_IMAGE_FORM, true);
                    intent.putExtra(ImageBrowserActivity.INTENT_SHOW_DELETE, true);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    // The browser answers with REQUEST_IMAGE_DELETE, and its result replaces the
                    // whole selection.
                    startActivityForResult(intent, REQUEST_IMAGE_DELETE);
                    overridePendingTransition(R.anim.zoomin, 0);
                } else {
                    if (imageCountMax != mSelectImagePath.size()) {
                        startToImgSelActivity();
                    } else {
                        Toast.makeText(UploadPrescriptionActivity.this, "已经达到最高选择数量", Toast.LENGTH_SHORT).show();
                    }

                }
            }
        });
        gvImageSelector.setAdapter(imageSelectorAdapter);
    }

    private void initTitleBar() {
        final EaseTitleBar easeTitleBar = (EaseTitleBar) findViewById(R.id.title_bar);
        easeTitleBar.setTitle("上传药方");
        easeTitleBar.setRightText("提交");
        easeTitleBar.setRightTextColor(getResources().getColor(R.color.color_online));
        easeTitleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        easeTitleBar.setRightLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty patient name and an empty selection both show the same prompt dialog,
                // so nothing is uploaded without both.
                if (TextUtils.isEmpty(mTvPatientName.getText().toString()) || mSelectImagePath.size() <= 0) {
                    checkPrescriptionImage();
                } else {
                    // The network is checked before the confirmation dialog, so the user is not
                    // asked to confirm while offline.
                    if (!EaseCommonUtils.isNetworkConnected(UploadPrescriptionActivity.this)) {
                        Toast.makeText(UploadPrescriptionActivity.this, "当前没有可用的网络链接", Toast.LENGTH_LONG).show();
                    } else {
                        reconfirmPrescription();
                    }
                }
            }
        });
    }

    private void UploadPrescription() {
        // The flag is cleared only by a failure message; on success the activity finishes, so
        // repeated confirmations start only one upload.
        if (mUploading) {
            return;
        }
        mUploading = true;
        // Photos are decoded and scaled here on the calling thread before the worker starts; a
        // path that yields no bitmap is skipped, so fewer images than were selected can be sent.
        int size = mSelectImagePath.size();
        final List<Bitmap> bitmaps = new ArrayList<>();
        for (int j = 0; j < size; j++) {
            String path = mSelectImagePath.get(j);
            Bitmap bitmap = BitmapHelper.extractThumbNail(path, 480, 800, false);
            int degree = BitmapHelper.readPictureDegree(path);
            // A non-zero degree read from the file rotates the bitmap by that amount before it is
            // added.
            if (degree != 0) {
                bitmap = BitmapHelper.rotaingImageView(degree, bitmap);
            }
            if (bitmap != null) {
                bitmaps.add(bitmap);
            }
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = RequestManager.getBaseUrl() + "/doctor/api/UploadPrescription";
                Map<String, String> params = initUploadParams();
                // uploadFile receives all bitmaps, the field name pic_data, the URL and the
                // params, and its returned text is parsed as JSON below.
                String result = ImageUploadUtil.uploadFile(bitmaps, "pic_data", url, params);
                // If the result is empty, has no "code" field or is not valid JSON, the failure
                // message goes without the server's msg.
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject rltObject = new JSONObject(result);
                        if (rltObject.has("code")) {
                            String codeStr = rltObject.getString("code");
                            // code is read as text and then converted, since JSONObject.getString
                            // also accepts a number; only a value of 0 counts as success.
                            int state = CommonUtil.getIntFromObject(codeStr);
                            if (state == 0) {
                                // Walks backwards so that removing index i does not shift entries
                                // not yet visited; with three bitmaps the order is 2, 1, 0.
                                for (int i = bitmaps.size() - 1; i >= 0; i--) {
                                    if (bitmaps.get(i) != null && !bitmaps.get(i).isRecycled()) {
                                        bitmaps.get(i).recycle();
                                        bitmaps.remove(i);
                                    }
                                }
                                mHandler.sendEmptyMessage(CM_PUBLISH_CONTENT_SUCCESS);
                            } else {
                                Message message = Message.obtain();
                                Bundle bundle = new Bundle();
                                // If msg is missing, getString throws, and the catch below sends
                                // the generic failure instead.
                                String msg = rltObject.getString("msg");
                                String code = rltObject.getString("code");
                                bundle.putString("msg",msg);
                                bundle.putString("code",code);
                                message.setData(bundle);
                                message.what = CM_PUBLISH_CONTENT_FAILD;
                                mHandler.sendMessage(message);
                            }
                            // Returning here keeps the trailing failure message from being sent as
                            // well.
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                mHandler.sendEmptyMessage(CM_PUBLISH_CONTENT_FAILD);
            }
        }).start();
    }

    private Map<String, String> initUploadParams() {
        String uid = HXParamsManager.getInstance().getUid();
        String token = HXParamsManager.getInstance().getToken();
        Map<String, String> paramMap = new HashMap<>();
        // uid carries the patient id from the intent, while doctor_id carries the logged-in user's
        // uid from HXParamsManager.
        paramMap.put("uid", String.valueOf(patientId));
        paramMap.put("patient_name", userNick);
        paramMap.put("doctor_id", uid);
        paramMap.put("token", token);

        return paramMap;
    }

    private void checkPrescriptionImage() {
        new AlertDialog.Builder(UploadPrescriptionActivity.this).setMessage("请上传处方照片！")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).show();
    }

    private void reconfirmPrescription() {
        new AlertDialog.Builder(UploadPrescriptionActivity.this).setMessage("我已确认药方无误，立即上传？")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                // Runs on the main thread from the dialog, so the check and set of mUploading
                // cannot interleave with another confirmation.
                UploadPrescription();
            }
        }).show();
    }

    /**
     * 选择图片
     */
    private void startToImgSelActivity() {
        Intent intent = new Intent(this, MultiImageSelectorActivity.class);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, true);
        intent.putExtra("show_text", false);
        // Offers only the free slots: with 4 photos already selected, the picker may return at
        // most 9 - 4 = 5.
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, imageCountMax - mSelectImagePath.size());
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, MultiImageSelectorActivity.MODE_MULTI);
        startActivityForResult(intent, REQUEST_IMAGE_CODE);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results change nothing, including a cancelled browser, which leaves the
        // selection as it was.
        if (resultCode == RESULT_OK) {
            if (mSelectImagePath == null) {
                mSelectImagePath = new ArrayList<>();
            }
            // The browser returns the photos that remain, so the old selection is cleared before
            // they are added; picker results are appended instead, so 3 selected plus 2 picked
            // gives 5. A delete result without data leaves the selection empty.
            if (requestCode == REQUEST_IMAGE_DELETE) {
                mSelectImagePath.clear();
            }
            if (data != null) {
                ArrayList<String> mSelectPath = data.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);
                if (null != mSelectPath) {
                    mSelectImagePath.addAll(mSelectPath);
                }

            }

            imageSelectorAdapter.notifyDataSetChanged();
            // With photos, the grid replaces the standalone add image; with none, the add image is
            // sized again and shown instead of the grid.
            if (mSelectImagePath.size() > 0) {
                mIvImageAdd.setVisibility(View.GONE);
                gvImageSelector.setVisibility(View.VISIBLE);
            } else {
                setIvImageAddLayoutParams();
                mIvImageAdd.setVisibility(View.VISIBLE);
                gvImageSelector.setVisibility(View.GONE);
            }

        }
    }

    private void setIvImageAddLayoutParams() {
        // Four square cells across the screen after a 29 dp margin: if the two calls return 1080
        // px and 87 px, the width is 993 / 4 = 248.25, truncated to 248 for both sides.
        Float width = (EaseCommonUtils.getScreenWidth(this) - EaseCommonUtils.dip2px(this, 29)) / 4f;
        ViewGroup.LayoutParams params = mIvImageAdd.getLayoutParams();
        params.width = width.intValue();
        params.height = width.intValue();
        mIvImageAdd.setLayoutParams(params);
    }

    private static class MyHandler extends Handler {
        /**
         * Weak, so a message still queued after the activity is gone neither keeps the activity in
         * memory nor acts on it; such a message is dropped.
         */
        private final WeakReference<UploadPrescriptionActivity> mActivity;

        public MyHandler(UploadPrescriptionActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            UploadPrescriptionActivity activity = mActivity.get();
            if (activity != null) {
                switch (msg.what) {
                    case CM_PUBLISH_CONTENT_SUCCESS:
                        // mUploading stays set on success because the screen closes right away.
                        activity.setResult(RESULT_OK);
                        activity.finish();
                        break;
                    case CM_PUBLISH_CONTENT_FAILD:
                        activity.mUploading = false;
                        Bundle bundle = msg.getData();
                        // For the empty failure message, getData returns a new empty Bundle, so
                        // the toast shows the default failure text.
                        if (bundle != null){
                            String strMsg = bundle.getString("msg", "上传失败");
                            Toast.makeText(activity, strMsg, Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
            }
        }
    }

}
