/*
 * Grid adapter for picked images: one cell per path, plus a trailing add cell while fewer than
 * maxNum images are chosen. Each new cell is sized to a quarter of the screen width minus a 29 dp
 * margin and shows a 70 dp thumbnail decoded from its path. Clicks report the holder and position
 * to one listener. updateImagePath swaps the list contents and redraws.
 */
package com.plugin.huanxin.pag.other;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.daltator.kbmapp.doctor.R;

import java.util.ArrayList;

import me.nereo.imagechoose.BitmapHelper;

public class ImageSelectorAdapter extends BaseAdapter {

    private ArrayList<String> mImgPaths;
    private Context mContext;
    /**
     * Caps the number of cells; package-visible and changeable through setMaxNum.
     */
    int maxNum;

    public interface OnImgClickListener {
        void onClick(ViewHolder selectViewHolder, int position);
    }

    public ImageSelectorAdapter(Context context, ArrayList<String> imgPaths, int maxNum) {
        mImgPaths = imgPaths;
        mContext = context;
        this.maxNum = maxNum;
    }

    private OnImgClickListener onImgClickListener;

    @Override
    public int getCount() {
        // Example with maxNum 4: 2 paths give 3 cells (two images and the add cell), while 4 paths
        // give 4 cells and no add cell.
        return mImgPaths.size() < maxNum ? mImgPaths.size() + 1 : maxNum;
    }

    @Override
    public Object getItem(int position) {
        return mImgPaths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.item_gridview_img, null);
            holder.imgSelected = (ImageView) convertView.findViewById(R.id.grid_item_image);
            // Example: on a 1080 px screen where the 29 dp margin comes to 87 px, each side is
            // (1080 - 87) / 4 = 248.25, cut to 248 px.
            Float width = (EaseCommonUtils.getScreenWidth(mContext) - EaseCommonUtils.dip2px(mContext,29)) / 4f;
            ViewGroup.LayoutParams params = holder.imgSelected.getLayoutParams();
            params.width = width.intValue();
            params.height = width.intValue();
            holder.imgSelected.setLayoutParams(params);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Positions below the path count show a thumbnail; the position equal to the count is the
        // add cell.
        if (position < mImgPaths.size()) { // 加载的时候
            int width = EaseCommonUtils.dip2px(mContext, 70);
            int height = EaseCommonUtils.dip2px(mContext, 70);
            // The thumbnail is decoded on each getView call. The context must be an Activity,
            // since it is cast for runOnUiThread.
            final Bitmap bitmap = BitmapHelper.extractThumbNail(mImgPaths.get(position), width, height, false);
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    holder.imgSelected.setImageBitmap(bitmap);
                }
            });
        } else if (position == mImgPaths.size()){
            holder.imgSelected.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_img_add));
        }

        // The listener is rebound on every getView so a recycled cell reports its current
        // position.
        holder.imgSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onImgClickListener != null) {
                    onImgClickListener.onClick(holder, position);
                }
            }
        });

        return convertView;
    }

    public void setOnImgClickListener(OnImgClickListener onImgClickListener) {
        this.onImgClickListener = onImgClickListener;
    }

    public class ViewHolder {
        public ImageView imgSelected;
    }

    public int getMaxNum() {
        return maxNum;
    }

    public void setMaxNum(int maxNum) {
        this.maxNum = maxNum;
    }

    public void updateImagePath(ArrayList<String> imgPaths) {
        // Keeps the same list object, replaces its contents, then redraws.
        if (mImgPaths != null) {
            mImgPaths.clear();
            mImgPaths.addAll(imgPaths);
            notifyDataSetChanged();
        }
    }
}
