/*
 * Stand-in for Hyphenate's EaseUI (no registry reachable here serves it): a screen's title bar,
 * with a back area on the left, the title in the middle and a text on the right.
 */
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class EaseTitleBar extends RelativeLayout {

    private final TextView leftLayout;
    private final TextView titleView;
    private final TextView rightLayout;

    public EaseTitleBar(Context context, AttributeSet attrs) {
        // Unlike EaseUI's title bar, which reads its title and images from the layout attributes,
        // this stub hands attrs only to RelativeLayout and builds plain text views instead.
        super(context, attrs);
        setBackgroundColor(Color.WHITE);
        leftLayout = addText("返回", ALIGN_PARENT_LEFT);
        titleView = addText("", CENTER_IN_PARENT);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        rightLayout = addText("", ALIGN_PARENT_RIGHT);
    }

    private TextView addText(String text, int rule) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextColor(Color.rgb(0x33, 0x33, 0x33));
        view.setGravity(Gravity.CENTER);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        view.setPadding(padding, 0, padding, 0);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        params.addRule(rule);
        addView(view, params);
        return view;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setLeftLayoutClickListener(OnClickListener listener) {
        leftLayout.setOnClickListener(listener);
    }

    public void setRightLayoutClickListener(OnClickListener listener) {
        rightLayout.setOnClickListener(listener);
    }

    public void setRightText(String text) {
        rightLayout.setText(text);
    }

    public void setRightLayoutText(String text) {
        setRightText(text);
    }

    public void setRightTextColor(int color) {
        rightLayout.setTextColor(color);
    }
}
