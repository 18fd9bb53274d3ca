/*
 * Full-screen pager of images, driven by intent extras for URLs, optional thumbnails, start page,
 * a preview flag and a delete flag. onCreate reads the extras, then builds the pager and dot
 * indicator, then wires listeners. That order matters because the adapter needs the photo list and
 * the dots need the adapter count. Each page shows its thumbnail first and then the full image, or
 * hands a path to BitmapHelper in preview mode. The adapter shares the mPhotos list, so deleting a
 * page also edits the list returned as the result.
 */
package me.nereo.imagechoose;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.daltator.kbmapp.doctor.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageBrowserActivity extends Activity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    public static final String INTENT_START_POSITION = "position";
    public static final String INTENT_IMAGE_URLS_NAME = "photos";
    public static final String INTENT_IMAGE_THUMBS_URLS_NAME = "thumbs";

    public static final String INTENT_IMAGE_FORM = "intent_image_form";//是否从预览页面进来
    public static final String INTENT_SHOW_DELETE = "intent_show_delete"; //是否显示删除按钮

    private HackyViewPager mSvpPager;
    private ImageBrowserAdapter mAdapter;
    private ArrayList<String> mPhotos;
    private ArrayList<String> mThumbs;
    private int pages = 0;
    private int mPosition;
    /**
     * True only when a non-empty thumbnail list was passed; pages then read mThumbs at the same
     * index as mPhotos.
     */
    private boolean hasThumbs = false;
    private WeakReference<Context> mContextWeakReference;

    private PointsHintView mPointsHintView;
    private ImageView mBackImageView;
    private ImageView mIvDelete;//删除按钮

    private TextView mTvPicturePositionTotal; // 图片位置/图片总数

    private Boolean fromPreview = false;//是否从预览页面进来
    private Boolean showDelete = false;//是否显示删除按钮


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_showpicture);
        init();
        initViews();
        initEvent();
    }

    private void init() {
        mContextWeakReference = new WeakReference<Context>(this);
        mThumbs = getIntent().getStringArrayListExtra(INTENT_IMAGE_THUMBS_URLS_NAME);
        mPhotos = getIntent().getStringArrayListExtra(INTENT_IMAGE_URLS_NAME);
        // Start page defaults to 0 when the extra is absent.
        mPosition = getIntent().getIntExtra(INTENT_START_POSITION, 0);
        fromPreview = getIntent().getBooleanExtra(INTENT_IMAGE_FORM, false);
        showDelete= getIntent().getBooleanExtra(INTENT_SHOW_DELETE, false);

        // The photos extra is required, since its size is read directly here.
        pages = mPhotos.size();
        hasThumbs = mThumbs != null && mThumbs.size() > 0;

        SLog.debug("hasThumbs："+hasThumbs);
    }

    protected void initViews() {
        mSvpPager = (HackyViewPager) findViewById(R.id.show_picture_pagerview);
        // The adapter keeps this same list object, so removals through getPaths() change mPhotos
        // too.
        mAdapter = new ImageBrowserAdapter(this, mPhotos);
        mSvpPager.setAdapter(mAdapter);
        // Passing false jumps to the start page without a scroll animation.
        mSvpPager.setCurrentItem(mPosition, false);
        // Must follow setAdapter because the dot count comes from the adapter. CENTER_HORIZONTAL
        // (1) | BOTTOM (80) is 81, which PointsHintView passes straight to setGravity.
        initPointsHintView(this, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        // initView highlighted dot 0; this moves the highlight to the start page.
        mPointsHintView.setCurrent(mPosition);
        mBackImageView = (ImageView) findViewById(R.id.show_pictrue_exit);
        mIvDelete=(ImageView)findViewById(R.id.iv_delete_picture);
        mTvPicturePositionTotal = (TextView) findViewById(R.id.tv_picture_position_total);
        // Normal mode shows only dots. Delete mode swaps them for the delete button and a
        // position/total label, and only this mode wires the delete click.
        if(!showDelete){
            mPointsHintView.setVisibility(View.VISIBLE);
            mIvDelete.setVisibility(View.GONE);
            mTvPicturePositionTotal.setVisibility(View.GONE);
        }else {
            mPointsHintView.setVisibility(View.GONE);
            mIvDelete.setOnClickListener(this);
            // Alpha 80 out of 255 leaves the label background mostly see-through.
            mTvPicturePositionTotal.getBackground().setAlpha(80);
            updatePicturePositionTotal();
        }
    }

    private void initEvent() {
        mBackImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Page changes drive both the dots and the position label.
        mSvpPager.setOnPageChangeListener(this);
    }


    @Override
    public void onPageScrollStateChanged(int state) {}

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageSelected(int position) {
        mPointsHintView.setCurrent(position);
        updatePicturePositionTotal();
    }

    private void initPointsHintView(Context mContext, int gravity) {
        mPointsHintView = (PointsHintView) findViewById(R.id.show_picture_pointsHintview);
        mPointsHintView.initView(mAdapter == null ? 0 : mAdapter.getCount(), gravity);
    }


    /**
     * 更新当前图片位置／图片总数
     */
    public void updatePicturePositionTotal(){
        // Shows the 1-based position and the live list size; the second of five pages passes 2 and
        // 5 to the image_index format.
        mTvPicturePositionTotal.setText(getString(R.string.image_index, (mSvpPager.getCurrentItem() + 1), mAdapter.getPaths().size()));
    }



    /**
     * 获取当前位置
     *
     * @return
     */
    public int getCurrentItem() {
        return mSvpPager.getCurrentItem();
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.iv_delete_picture){
            // With more than one image left, the current one is removed in place. Removing the
            // last image instead asks for confirmation and closes the screen.
            if(mAdapter.getPaths().size() > 1){
                int currentItem = getCurrentItem();
                mAdapter.getPaths().remove(currentItem);
                // The bounds check lets deletion go ahead when the thumbnail list is shorter than
                // the photo list.
                if (hasThumbs && currentItem < mThumbs.size()) {
                    mThumbs.remove(currentItem);
                }
                updatePicturePositionTotal();
                // Takes effect because getItemPosition returns POSITION_NONE, which makes the
                // pager rebuild every page from the shortened list.
                mAdapter.notifyDataSetChanged();//更新界面
                // The result is set again after each deletion, so the caller receives the list as
                // it stands after the latest one.
                nofityDelete();
            }else{//删除最后一张
                new AlertDialog.Builder(ImageBrowserActivity.this).setMessage("确认删除？")
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Confirming the final deletion returns RESULT_OK with no data,
                                // unlike per-deletion results that carry the list.
                                setResult(Activity.RESULT_OK);
                                finish();
                            }
                        }).show();
            }
        }
    }

    private void nofityDelete(){
        Intent intent = new Intent();
        // mPhotos is the adapter's list, so this already reflects every removal.
        intent.putExtra(MultiImageSelectorActivity.EXTRA_RESULT, mPhotos);
        setResult(Activity.RESULT_OK, intent);
    }

    /**
     * Builds one page per path: a PhotoView with a progress spinner, filled from the thumbnail and
     * then the full image.
     */
    private class ImageBrowserAdapter extends PagerAdapter {

        private LayoutInflater inflater;
        private List<String> paths;

        public ImageBrowserAdapter(Context context, List<String> paths) {
            inflater = LayoutInflater.from(context);
            this.paths = paths;
        }

        public List<String> getPaths(){
            return paths;
        }

        @Override
        public int getCount() {
            return paths.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        //这个函数是布局到视图的函数，也是最主要的，因为这是显示图片的，依次取出list中的图片显示
        @Override
        public View instantiateItem(ViewGroup container, int position) {
            View imageLayout = inflater.inflate(R.layout.item_show_picture, container, false);
           final WeakReference<PhotoView> photoView =new WeakReference<>((PhotoView) imageLayout.findViewById(R.id.show_picttrue_photoview));
            // Tapping the image closes the browser with a zoom-out exit animation.
            photoView.get().setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                    ImageBrowserActivity.this.finish();
                    overridePendingTransition(0, R.anim.zoomout);
                }
            });
            final ProgressBar progress = (ProgressBar) imageLayout.findViewById(R.id.progress);
            progress.setVisibility(View.VISIBLE);

            // The thumbnail load starts first. Its bitmap is drawn unscaled (CENTER) and hides the
            // spinner. Errors are only logged, so the full image still loads.
            if (hasThumbs) {
                try {
                    final String thumb =mThumbs.get(position);
                    ImageLoaderManager.getInstances().loadImage(thumb, photoView.get(), new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {}

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {}

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            if(loadedImage != null){
                                photoView.get().setScaleType(ImageView.ScaleType.CENTER);
                                photoView.get().setImageBitmap(loadedImage);
                                progress.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {}
                    });
                } catch (Exception e) {
                    SLog.debug("ImageBrowserActivity--->>ImageBrowserAdapter-->>instantiateItem error："+"缩略图出问题：" + e.toString());
                }
            }
            try {
                final String imgUrl = paths.get(position);
                // Outside preview mode the full image goes through the shared loader. On success
                // it replaces the thumbnail at FIT_CENTER; on failure it shows the default icon.
                if (!fromPreview) {
                    ImageLoaderManager.getInstances().loadImage(imgUrl, photoView.get(), new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {}

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            photoView.get().setImageResource(R.drawable.icon_image_default_little);
                            progress.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            if(loadedImage != null){
                                photoView.get().setScaleType(ImageView.ScaleType.FIT_CENTER);
                                photoView.get().setImageBitmap(loadedImage);
                                progress.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {}
                    });
                }else {
                    // In preview mode the path is handed to BitmapHelper with size arguments 480
                    // and 800. The bitmap is rotated when a non-zero degree is reported, then
                    // shown. The work is posted to the UI thread, so it does not run in the
                    // background.
                    ImageBrowserActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Bitmap bitmap = BitmapHelper.extractThumbNail(imgUrl, 480, 800, false);
                            int degree = BitmapHelper.readPictureDegree(imgUrl);
                            if(degree != 0){
                                bitmap = BitmapHelper.rotaingImageView(degree, bitmap);
                            }
                            photoView.get().setImageBitmap(bitmap);
                            progress.setVisibility(View.GONE);
                        }
                    });
                }

                // The pager finds pages by the object returned below (isViewFromObject), not by
                // child order, so inserting at index 0 is harmless.
                container.addView(imageLayout, 0);
            } catch (Exception e) {
                SLog.debug("ImageBrowserActivity--->>ImageBrowserAdapter-->>instantiateItem error："+e.toString());
            }
            return imageLayout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Makes notifyDataSetChanged destroy and recreate every page, which keeps pages
            // matched to positions after a deletion.
            return POSITION_NONE;
        }

    }


}
