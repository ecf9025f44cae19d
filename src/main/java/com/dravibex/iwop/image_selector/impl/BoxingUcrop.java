package com.dravibex.iwop.image_selector.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.bilibili.boxing.loader.IBoxingCrop;
import com.bilibili.boxing.model.config.BoxingCropOption;
import com.generallibrary.utils.Logger;

import java.io.OutputStream;

public class BoxingUcrop implements IBoxingCrop {
    @Override
    public void onStartCrop(Context context, Fragment fragment, BoxingCropOption cropConfig, String path, int requestCode) {
        Uri dest = cropConfig.getDestination();
        int resultCode = Activity.RESULT_CANCELED;
        try (OutputStream os = context.getContentResolver().openOutputStream(dest)) {
            Bitmap src = BitmapFactory.decodeFile(path);
            int size = Math.min(src.getWidth(), src.getHeight());
            Bitmap.createBitmap(src, (src.getWidth() - size) / 2, (src.getHeight() - size) / 2, size, size)
                    .compress(Bitmap.CompressFormat.JPEG, 90, os);
            resultCode = Activity.RESULT_OK;
        } catch (Exception e) {
            Logger.e(1, "crop failed:" + e);
        }
        fragment.onActivityResult(requestCode, resultCode, new Intent().setData(dest));
    }

    @Override
    public Uri onCropFinish(int resultCode, Intent data) {
        return resultCode == Activity.RESULT_OK && data != null ? data.getData() : null;
    }
}
