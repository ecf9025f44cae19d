/*
 * Title bar that holds one centered TextView built in code; the attribute constructor lets it be
 * declared in XML, and setTitle is its only setter.
 */
package com.dravibex.iwop.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class TitlePrimary extends FrameLayout {
    private final TextView mTvTitle;

    public TitlePrimary(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTvTitle = new TextView(context);
        mTvTitle.setTextSize(18);
        mTvTitle.setTextColor(Color.parseColor("#222222"));
        // Gravity in the FrameLayout params centers the text inside the bar.
        addView(mTvTitle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setTitle(String title) {
        mTvTitle.setText(title);
    }
}
