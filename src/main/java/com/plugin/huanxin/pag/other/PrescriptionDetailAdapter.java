/*
 * Feeds a grid one image cell per entry of a caller-owned list of URLs and loads each through
 * ImageLoaderManager.
 */
package com.plugin.huanxin.pag.other;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.daltator.kbmapp.doctor.R;

import java.util.List;

import me.nereo.imagechoose.ImageLoaderManager;

/**
 * The grid of a prescription's pictures, loaded from their URLs.
 */
public class PrescriptionDetailAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Object entries fit the ArrayList<Object> that RequestManager makes of JSON arrays. The list
     * is held, not copied, so the caller's changes show after notifyDataSetChanged.
     */
    private List<Object> mPicUrls;

    public PrescriptionDetailAdapter(Context context, List<Object> picUrls) {
        mContext = context;
        mPicUrls = picUrls;
    }

    @Override
    public int getCount() {
        // A null list gives an empty grid instead of failing.
        return mPicUrls == null ? 0 : mPicUrls.size();
    }

    @Override
    public Object getItem(int position) {
        return mPicUrls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_gridview_img, null);
        }
        ImageView imageView = (ImageView) convertView.findViewById(R.id.grid_item_image);
        // String.valueOf accepts any entry type; a null entry becomes the text "null".
        ImageLoaderManager.getInstances().loadImage(String.valueOf(getItem(position)), imageView);
        return convertView;
    }
}
