package com.dravibex.iwop.image_selector.impl;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.bilibili.boxing.loader.IBoxingCrop;
import com.bilibili.boxing.model.config.BoxingCropOption;

public class BoxingUcrop implements IBoxingCrop {
    @Override
    public void onStartCrop(Context context, Fragment fragment, BoxingCropOption cropConfig, String path, int requestCode) {
        throw new UnsupportedOperationException("Web-app media, scanning, sign-up and video screens");
    }

    @Override
    public Uri onCropFinish(int resultCode, Intent data) {
        throw new UnsupportedOperationException("Web-app media, scanning, sign-up and video screens");
    }
}
