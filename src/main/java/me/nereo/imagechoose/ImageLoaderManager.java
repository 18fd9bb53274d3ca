/*
 * Wraps Universal Image Loader's shared ImageLoader behind one eagerly created instance holding
 * default display options. Every loadImage overload builds or clones DisplayImageOptions and ends
 * in the five-argument version, which calls displayImage. The variants differ in placeholder
 * image, in whether the view is cleared before loading and, for loadImageNoCache, in whether
 * caches are used at all. attach copies a delayed-loading flag from shared preferences into a
 * static field.
 */
package me.nereo.imagechoose;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.daltator.kbmapp.doctor.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

public class ImageLoaderManager {

    public static final String SHARE_PREFER_IMAGE_CONFIG = "share_prefer_image_config";
    public static final String SHARE_PREFER_DELAY_LOAD_IMAGE_KEY = "share_prefer_delay_load_image_key";
    /**
     * Written by attach from preferences; false until attach runs.
     */
    public static boolean sIsDelayLoadImage = false;
    /**
     * Created at class load, and getInstances always returns it. The public constructor still
     * allows other instances, which wrap the same ImageLoader.getInstance() object.
     */
    private static ImageLoaderManager mInstances =new ImageLoaderManager();
    private ImageLoader imageLoader = null;

    /**
     * Shared defaults: the default icon stands in for empty URIs and failures, and results are
     * cached in memory and on disk. Decoding subsamples by powers of two, and RGB_565 uses two
     * bytes per pixel instead of four.
     */
    private final DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.icon_image_default_little) // resource or drawable
            .showImageOnFail(R.drawable.icon_image_default_little) // resource or drawable
            .resetViewBeforeLoading(false)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    /**
     * 提供暴露的公共构造函数
     */
    public ImageLoaderManager() {
        if(imageLoader == null){
            imageLoader = ImageLoader.getInstance();
        }
    }

    public static ImageLoaderManager getInstances(){
        return mInstances;
    }

    public void attach(Context mContext){
        SharedPreferences preferences = mContext.getSharedPreferences(
                SHARE_PREFER_IMAGE_CONFIG, Context.MODE_PRIVATE);
        sIsDelayLoadImage = preferences.getBoolean(SHARE_PREFER_DELAY_LOAD_IMAGE_KEY, false);
    }

    public ImageLoader getImageLoader(){
        return imageLoader;
    }

    /**
     * 清除磁盘或者SD卡的缓存
     */
    public void clearCache(){
        // Clears the shared loader's caches, which affects every image loaded through it, not only
        // calls made here.
        imageLoader.clearDiskCache();
        imageLoader.clearMemoryCache();
    }

    public void loadImage(String url, ImageView imageView){
        loadImage(url, imageView, null, null);
    }

    public void loadImage(String url, ImageView imageView, ImageLoadingListener loadListener){
        loadImage(url, imageView, loadListener, null);
    }

    /**
     * 使用 这个方法需要注意的是，在没有加载图片前，imageView设置的图片是defaultImage，
     * 比如放在ListView中，因为ImageView是复用对象，则刚开始显示的图片可能是之前使用的图片，
     * 而不是defaultImage，使用的时候要注意，可以将第一个参数设置为true，这样就不会出现上面的情况，
     * 但是耗时几乎相差1倍多，两者取舍看需求。
     * @param defaultImage 设置加载前、加载中、加载失败时显示的图片 时候用
     */
    public void loadImage(String url, ImageView imageView, int defaultImage) {
        // Clones the defaults but forces resetViewBeforeLoading, so a recycled view shows
        // defaultImage rather than an old picture while loading.
        DisplayImageOptions tmpOption = new DisplayImageOptions.Builder()
                .cloneFrom(options)
                .resetViewBeforeLoading(true)
                .showImageOnLoading(defaultImage)
                .showImageOnFail(defaultImage)
                .showImageForEmptyUri(defaultImage)
                .build();
        loadImage(url, imageView, null, null, tmpOption);
    }

    /**
     * 使用 这个方法需要注意的是，在没有加载图片前，imageView设置的图片是defaultImage，
     * 比如放在ListView中，因为ImageView是复用对象，则刚开始显示的图片可能是之前使用的图片，
     * 而不是defaultImage，使用的时候要注意，可以将第一个参数设置为true，这样就不会出现上面的情况，
     * 但是耗时几乎相差1倍多，两者取舍看需求。
     * @param defaultImage 设置加载前、加载中、加载失败时显示的图片 时候用
     * @param resetView  要不要用上面的方法设置默认图片
     */
    public void loadImage(String url, ImageView imageView, int defaultImage, boolean resetView ) {
        // Same as the previous overload, except the caller chooses whether the view is reset.
        DisplayImageOptions tmpOption = new DisplayImageOptions.Builder()
                .cloneFrom(options)
                .resetViewBeforeLoading(resetView)
                .showImageOnLoading(defaultImage)
                .showImageOnFail(defaultImage)
                .showImageForEmptyUri(defaultImage)
                .build();
        loadImage(url, imageView, null, null, tmpOption);
    }

    /**
     * 重新加载大图的时候 直接从网络中获取最新的
     * 停用了所有的缓存
     */
    public void loadImageNoCache(String url, ImageView imageView){
        // Built from scratch rather than cloned, so none of the caching defaults carry over. Both
        // caches are also wiped first, which drops every cached image, not just this URL.
        DisplayImageOptions tmpOption = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.icon_image_default_little) // resource or drawable
                .showImageOnFail(R.drawable.icon_image_default_little) // resource or drawable
                .showImageOnLoading(R.drawable.icon_image_default_little)
                .resetViewBeforeLoading(false)
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        imageLoader.clearDiskCache();
        imageLoader.clearMemoryCache();
        loadImage(url, imageView, null, null, tmpOption);
    }

    public void loadImage(String url, ImageView imageView, ImageLoadingProgressListener loadingProgressListener){
        loadImage(url, imageView, null, loadingProgressListener);
    }

    public void loadImage(String uri, ImageView imageView, ImageLoadingListener loadListener, ImageLoadingProgressListener loadingProgressListener) {
        // Each call gets a fresh copy of the defaults.
        DisplayImageOptions tmpOption = new DisplayImageOptions.Builder().cloneFrom(options).build();
        loadImage(uri, imageView, loadListener, loadingProgressListener, tmpOption);
    }

    /**
     * 这个函数最终的调用方法
     */
    public void loadImage(String uri, ImageView imageView, ImageLoadingListener loadListener, ImageLoadingProgressListener loadingProgressListener, DisplayImageOptions options) {
        imageLoader.displayImage(uri, imageView, options, loadListener, loadingProgressListener);
    }

}
