/*
 * Shows one prescription record that arrives as a map in the "prescription_detail" extra: the
 * patient name, the content text, the paid state and a grid of its pictures. onCreate binds the
 * views and the title bar's back action before initData reads the extra, so every view exists
 * before any text is set. initData configures the image loader and attaches the image manager, and
 * only then creates the grid adapter. Tapping a picture passes all picture URLs and the tapped
 * position to ImageBroseListener, which is then started.
 */
package com.plugin.huanxin.pag.other;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.hyphenate.easeui.ui.AutoGridView;
import com.hyphenate.easeui.widget.EaseTitleBar;
import com.daltator.kbmapp.doctor.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.plugin.huanxin.pag.BaseActivity;
import com.plugin.huanxin.pag.Net.CommonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.nereo.imagechoose.ImageBroseListener;
import me.nereo.imagechoose.ImageLoaderManager;

/**
 * @description 类描述:药方详情界面
 */

public class PrescriptionDetailActivity extends BaseActivity{

    private TextView mTvPrescriptionContent;
    private TextView mTvPatientName;
    private TextView mTvPayStatus;
    private AutoGridView gvImageSelector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.em_activity_prescription_detail);

        mTvPrescriptionContent = (TextView) findViewById(R.id.tv_prescription_content);
        mTvPatientName = (TextView) findViewById(R.id.tv_patient_name);
        mTvPayStatus = (TextView) findViewById(R.id.tv_pay_status);
        gvImageSelector = (AutoGridView) findViewById(R.id.gv_image_selector);

        initTitleBar();
        initData();
    }

    @SuppressWarnings("unchecked")
    private void initData() {
        initImageLoader(getApplicationContext());
        ImageLoaderManager.getInstances().attach(this);
        Intent intent = getIntent();
        if (intent != null) {
            // This map is the one PrescriptionAdapter puts into the intent; pic_url is cast to a
            // list, and its order matches the grid positions.
            Map<String,Object> hashMap = (Map<String,Object>) intent.getSerializableExtra("prescription_detail");
            final List<Object> picUrls = (List<Object>) hashMap.get("pic_url");
            // String.valueOf turns a missing entry into the text "null", so the checks below
            // skip missing entries as well as empty strings.
            String patientName =  String.valueOf(hashMap.get("patient_name"));
            String content =  String.valueOf(hashMap.get("content"));
            int payStatus = CommonUtil.getIntFromObject(hashMap.get("pay_status"));
            // Name and content are set only when present and non-empty; otherwise the layout's own
            // text stays.
            if (hashMap.get("patient_name") != null && !TextUtils.isEmpty(patientName)){
                mTvPatientName.setText(patientName);
            }
            if (hashMap.get("content") != null && !TextUtils.isEmpty(content)){
                mTvPrescriptionContent.setText(content);
            }
            // As in the list, only 0 means unpaid; here the paid state uses the color_online color
            // instead of the normal text color.
            if (payStatus == 0){
                mTvPayStatus.setTextColor(getResources().getColor(R.color.red));
                mTvPayStatus.setText("未支付");
            }else {
                mTvPayStatus.setTextColor(getResources().getColor(R.color.color_online));
                mTvPayStatus.setText("已支付");
            }
            gvImageSelector.setAdapter(new PrescriptionDetailAdapter(this,picUrls));
            // The URL list is built at click time from the same picUrls the grid shows, so the
            // click position indexes into it directly.
            gvImageSelector.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ImageBroseListener listener = new ImageBroseListener(PrescriptionDetailActivity.this,
                            objectList2StringList(picUrls), position);
                    listener.startToViewPager();
                }
            });
        }
    }

    /**
     * Keeps order and size, so index i still matches grid position i; a null element becomes the
     * text "null".
     */
    private ArrayList<String> objectList2StringList(List<Object> picUrls) {
        ArrayList<String> images = new ArrayList<>();
        for (Object object:
             picUrls) {
            String image = String.valueOf(object);
            images.add(image);
        }
        return images;
    }

    private void initTitleBar() {
        EaseTitleBar easeTitleBar = (EaseTitleBar) findViewById(R.id.title_bar);
        // The left area of the title bar only closes this screen.
        easeTitleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initImageLoader(Context applicationContext) {
        // Background threads run at priority 3 (NORM_PRIORITY 5 minus 2). The downloader has a 5 s
        // connect timeout and a 30 s read timeout. LIFO order loads the most recently requested
        // images first, and the memory cache keeps only one size of each image.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration
                .Builder(applicationContext)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .writeDebugLogs()
                .imageDownloader(new BaseImageDownloader(applicationContext, 5 * 1000, 30 * 1000))
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        ImageLoader.getInstance().init(config);
    }
}
