/*
 * Shows local images for the Boxing picker with Glide. Thumbnails are centre-cropped with a cross
 * fade. Raw images are shown at a given size, with success and failure reported to an optional
 * callback.
 */
package com.dravibex.iwop.image_selector.impl;

import android.widget.ImageView;

import com.bilibili.boxing.loader.IBoxingCallback;
import com.bilibili.boxing.loader.IBoxingMediaLoader;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class BoxingGlideLoader implements IBoxingMediaLoader {
    @Override
    public void displayThumbnail(ImageView img, String absPath, int width, int height) {
        Glide.with(img.getContext()).load("file://" + absPath).centerCrop().override(width, height).crossFade().into(img);
    }

    @Override
    public void displayRaw(ImageView img, String absPath, int width, int height, final IBoxingCallback callback) {
        Glide.with(img.getContext()).load("file://" + absPath).override(width, height)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        if (callback != null) {
                            callback.onFail(e);
                        }
                        // true tells Glide the failure is handled, so it does not set an error
                        // drawable on the view.
                        return true;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        if (callback != null) {
                            callback.onSuccess();
                        }
                        // false lets Glide go on and put the image into the view.
                        return false;
                    }
                }).into(img);
    }
}
