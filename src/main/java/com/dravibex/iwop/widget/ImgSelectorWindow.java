package com.dravibex.iwop.widget;

import android.content.Context;
import android.widget.PopupWindow;

import java.util.List;

public class ImgSelectorWindow extends PopupWindow {
    private static final String ISSUE = "Web-app media, scanning, sign-up and video screens";
    private Context mContext;

    public ImgSelectorWindow(Context context) {
        super(context);
        mContext = context;
    }

    public void setTypes(List<String> types) {
        throw new UnsupportedOperationException(ISSUE);
    }

    public void setOnChannelListener(OnChannelSelectedListener listener) {
        throw new UnsupportedOperationException(ISSUE);
    }

    public boolean IsGoNext() {
        throw new UnsupportedOperationException(ISSUE);
    }

    public void resetNextState() {
        throw new UnsupportedOperationException(ISSUE);
    }

    public void show() {
        throw new UnsupportedOperationException(ISSUE);
    }

    public interface OnChannelSelectedListener {
        void onRecord();

        void onTakePhotoGo();

        void onGalleryGo();
    }
}
