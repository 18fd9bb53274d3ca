/*
 * Collects full-size image URLs, and optionally thumbnail URLs, then opens ImageBrowserActivity on
 * a chosen start page. The map-list constructor takes both URLs out of each map. The URL-list
 * constructor keeps only full-size URLs and leaves thumbUrls null. startToViewPager then picks the
 * launch method that fits, and both methods put the lists and position under the extra keys the
 * activity reads back.
 */
package me.nereo.imagechoose;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.daltator.kbmapp.doctor.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ImageBroseListener {

    private ArrayList<String> imgUrls,thumbUrls;
    /**
     * Held weakly; startToViewPager passes whatever get() returns at launch time.
     */
    private final WeakReference<Context> mContext;
    private int startPosition;

    /**
     * 初始化打开大图页面
     * @param mContext   当前传入的contet
     * @param iamgeList  大文件和小文件的url key分别是 original_url  和thumbnail_url
     * @param startPosition  起始位置
     */
    public ImageBroseListener(Context mContext, List<Map<String, Object>> iamgeList, int startPosition) {
        this.mContext =new WeakReference<>(mContext);
        imgUrls=new ArrayList<>();
        thumbUrls=new ArrayList<>();
        // A map missing a key adds null, so both lists keep one entry per input map and stay
        // index-aligned.
        for (int i=0;i<iamgeList.size();i++) {
            imgUrls.add((String) iamgeList.get(i).get("original_url"));
            thumbUrls.add((String) iamgeList.get(i).get("thumbnail_url"));
        }
        this.startPosition = startPosition;
    }

    /**
     * 初始化打开大图页面
     * @param mContext       当前传入的contet
     * @param imgUrls        图片大文件的url集合
     * @param startPosition  起始位置
     */
    public ImageBroseListener(Context mContext, ArrayList<String> imgUrls, int startPosition) {
        this.mContext = new WeakReference<>(mContext);
        // Stored by reference, not copied; thumbUrls stays null here, so startToViewPager takes
        // the plain launch path.
        this.imgUrls = imgUrls;
        this.startPosition = startPosition;
    }

    public void startToViewPager(){
        // Nothing opens for a null or empty URL list.
        if(imgUrls == null|| imgUrls.size()<=0)return;
        if(thumbUrls!=null && thumbUrls.size()>0){
            startImageBrowserWithThumbs(mContext.get(),imgUrls,thumbUrls,startPosition);
        }else {
            startImageBrowser(mContext.get(),imgUrls,startPosition);
        }
    }

    public void startImageBrowser(Context context, ArrayList<String> photos, int position) {
        Intent intent = new Intent(context, ImageBrowserActivity.class);
        intent.putStringArrayListExtra(ImageBrowserActivity.INTENT_IMAGE_URLS_NAME, photos);
        intent.putExtra(ImageBrowserActivity.INTENT_START_POSITION, position);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The context must be an Activity, since it is cast after starting to apply the zoom-in
        // enter animation.
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.zoomin, 0);
    }

    public void startImageBrowserWithThumbs(Context context, ArrayList<String> photos, ArrayList<String> thumbs, int position) {
        Intent intent = new Intent(context, ImageBrowserActivity.class);
        intent.putStringArrayListExtra(ImageBrowserActivity.INTENT_IMAGE_URLS_NAME, photos);
        // Thumbnails go under their own key; the activity draws them first while each full image
        // loads.
        intent.putStringArrayListExtra(ImageBrowserActivity.INTENT_IMAGE_THUMBS_URLS_NAME, thumbs);
        intent.putExtra(ImageBrowserActivity.INTENT_START_POSITION, position);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.zoomin, 0);
    }

}
