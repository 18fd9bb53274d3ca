/*
 * Row of circular dots marking the current page. initView rebuilds the row for a given count.
 * setCurrent moves the highlight by resetting the dot at lastPosition and filling the new one.
 * With zero or one page no dots are built and setCurrent does nothing; dip2px and px2dip convert
 * sizes using the screen density.
 */
package me.nereo.imagechoose;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.daltator.kbmapp.doctor.R;

/**
 * 页面位置指示圆点
 * 当前位置切换时，高亮对应的圆点
 */
public class PointsHintView extends LinearLayout {

    /**
     * lastPosition names the highlighted dot so setCurrent can reset it.
     */
    private int length = 0, lastPosition = 0;

    private ImageView mDots[];
    private GradientDrawable dot_focus, dot_normal;
    private boolean isSingle = false;


    public PointsHintView(Context context) {
        super(context);
    }

    public PointsHintView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public void initView(int length, int gravity) {
        this.removeAllViews();
        this.setOrientation(LinearLayout.HORIZONTAL);
        // Values 0, 1 and 2 act as left, center and right shortcuts; any other value is applied as
        // an ordinary Gravity mask.
        switch (gravity) {
            case 0:
                this.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                break;
            case 1:
                this.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                break;
            case 2:
                this.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                break;
            default:
                this.setGravity(gravity);
                break;
        }
        this.length = length;
        lastPosition = 0;
        // Zero or one page needs no indicator.
        isSingle = length <= 1;
        if (!isSingle) {
            mDots = new ImageView[length];
            dot_focus = new GradientDrawable();
            dot_focus.setColor(getContext().getResources().getColor(R.color.color_white));
            // A 4dp radius on an 8dp square draws a circle.
            dot_focus.setCornerRadius(dip2px(getContext(), 4));
            dot_focus.setSize(dip2px(getContext(), 8), dip2px(getContext(), 8));
            dot_normal = new GradientDrawable();
            dot_normal.setColor(Color.WHITE);
            // Alpha 125 of 255 makes unselected dots about half transparent.
            dot_normal.setAlpha(125);
            dot_normal.setCornerRadius(dip2px(getContext(), 4));
            dot_normal.setSize(dip2px(getContext(), 8), dip2px(getContext(), 8));
            for (int i = 0; i < length; i++) {
                mDots[i] = new ImageView(getContext());
                LinearLayout.LayoutParams dotlp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                dotlp.gravity = Gravity.CENTER_VERTICAL;
                /** 左,上,右,下 [px] */
                dotlp.setMargins(10, 0, 10, 0);
                mDots[i].setLayoutParams(dotlp);
                mDots[i].setBackgroundDrawable(dot_normal);
                addView(mDots[i]);
            }
            // Highlights the first dot; callers move it later with setCurrent.
            setCurrent(0);
        }
    }

    public void setCurrent(int current) {
        // Out-of-range indexes are ignored, e.g. current 5 with length 5 changes nothing.
        if (!isSingle && current >= 0 && current <= length - 1) {
            mDots[lastPosition].setBackgroundDrawable(dot_normal);
            mDots[current].setBackgroundDrawable(dot_focus);
            lastPosition = current;
        }
    }

    public static int dip2px(Context context, double dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds the result; at density 1.5, 3dp gives 4.5 + 0.5 =
        // 5.0, so 5 px.
        return (int) (dpValue * scale + 0.5f);
    }


    public static int px2dip(Context context, double pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Inverse of dip2px with the same rounding; at density 2.0, 16 px gives 8.5, truncated to
        // 8.
        return (int) (pxValue / scale + 0.5f);
    }
}
