/*
 * Bottom popup that lists media sources as tappable rows. setTypes builds the rows. show displays
 * the popup at the bottom of the activity's decor view. A tap records whether a real source was
 * picked, dismisses the popup and then calls the matching listener method. mIsGoNext lets a caller
 * tell a dismissal after a choice from a cancel. It keeps its last value until another tap or
 * resetNextState.
 */
package com.dravibex.iwop.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

public class ImgSelectorWindow extends PopupWindow {
    private Context mContext;
    private LinearLayout mBox;
    private OnChannelSelectedListener mListener;
    private boolean mIsGoNext;

    public ImgSelectorWindow(Context context) {
        super(context);
        mContext = context;
        mBox = new LinearLayout(context);
        mBox.setOrientation(LinearLayout.VERTICAL);
        mBox.setBackgroundColor(Color.WHITE);
        setContentView(mBox);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setTypes(List<String> types) {
        mBox.removeAllViews();
        // Each row is {type key, label}, and the null key marks the cancel row, which the filter
        // below never removes.
        String[][] items = {{"camera", "拍照"}, {"album", "从相册选择"}, {"record", "录音"}, {null, "取消"}};
        for (String[] item : items) {
            // A null or empty types list keeps every row; otherwise a row stays only if its key is
            // listed, e.g. ["album"] leaves just the album and cancel rows.
            if (item[0] != null && types != null && !types.isEmpty() && !types.contains(item[0])) {
                continue;
            }
            TextView tv = new TextView(mContext);
            tv.setText(item[1]);
            tv.setGravity(Gravity.CENTER);
            tv.setPadding(0, 36, 0, 36);
            tv.setOnClickListener(v -> {
                // Set before dismiss so any dismiss callback that reads IsGoNext already sees the
                // outcome; the cancel row stores false.
                mIsGoNext = item[0] != null;
                dismiss();
                if ("camera".equals(item[0])) {
                    // mListener must already be set through setOnChannelListener, since it is
                    // called without a null check.
                    mListener.onTakePhotoGo();
                } else if ("album".equals(item[0])) {
                    mListener.onGalleryGo();
                } else if (item[0] != null) {
                    mListener.onRecord();
                }
            });
            mBox.addView(tv);
        }
    }

    public void setOnChannelListener(OnChannelSelectedListener listener) {
        mListener = listener;
    }

    public boolean IsGoNext() {
        return mIsGoNext;
    }

    public void resetNextState() {
        mIsGoNext = false;
    }

    public void show() {
        // The constructor context must be an Activity; posting to its UI thread lets show be
        // called from any thread.
        Activity activity = (Activity) mContext;
        activity.runOnUiThread(() -> showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0));
    }

    public interface OnChannelSelectedListener {
        void onRecord();

        void onTakePhotoGo();

        void onGalleryGo();
    }
}
