/*
 * Dialog built in code that shows a spinner beside a message line; setMsg replaces the text at any
 * time, including while it is showing.
 */
package com.dravibex.iwop.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class ProgressDialog extends Dialog {
    private final TextView mTvMsg;

    public ProgressDialog(Context context, String msg) {
        super(context);
        LinearLayout box = new LinearLayout(context);
        box.setGravity(Gravity.CENTER_VERTICAL);
        box.setPadding(40, 40, 40, 40);
        box.addView(new ProgressBar(context));
        mTvMsg = new TextView(context);
        mTvMsg.setPadding(30, 0, 0, 0);
        box.addView(mTvMsg);
        setContentView(box);
        // Only outside touches are blocked; the back key still cancels because setCancelable is
        // left at its default.
        setCanceledOnTouchOutside(false);
        setMsg(msg);
    }

    public void setMsg(String msg) {
        mTvMsg.setText(msg);
    }
}
