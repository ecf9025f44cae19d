/*
 * Secondary title bar laid out in a FrameLayout. It has a back label pinned to the start, a
 * centered title and an end-side item hidden until setItemEnable(true). Each slot is a full-height
 * TextView made by addText. The listener setters wire clicks on the back label and the item.
 */
package com.dravibex.iwop.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class TitleSecondary extends FrameLayout {
    private final TextView mTvBack, mTvTitle, mTvItem;

    public interface OnNavigationBtnClickListener {
        void onNavigationClick(View v);
    }

    public TitleSecondary(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.WHITE);
        mTvBack = addText(context, "返回", Gravity.START | Gravity.CENTER_VERTICAL);
        mTvTitle = addText(context, null, Gravity.CENTER);
        mTvTitle.setTextSize(17);
        mTvItem = addText(context, null, Gravity.END | Gravity.CENTER_VERTICAL);
        // Starts GONE, so setItemText alone shows nothing until setItemEnable(true).
        mTvItem.setVisibility(GONE);
    }

    private TextView addText(Context context, String text, int gravity) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextColor(Color.parseColor("#373737"));
        // Centers text within each TextView; the gravity argument instead places the view within
        // the bar.
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(32, 0, 32, 0);
        addView(tv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, gravity));
        return tv;
    }

    public void setTitle(String title) {
        mTvTitle.setText(title);
    }

    public void setOnNavigationBtnClickListener(OnNavigationBtnClickListener listener) {
        // Adapts the custom interface to a View click listener through a method reference.
        mTvBack.setOnClickListener(listener::onNavigationClick);
    }

    public void setItemEnable(boolean enable) {
        mTvItem.setVisibility(enable ? VISIBLE : GONE);
    }

    public void setItemText(String text) {
        mTvItem.setText(text);
    }

    public void setOnItemClickListener(OnClickListener listener) {
        mTvItem.setOnClickListener(listener);
    }
}
