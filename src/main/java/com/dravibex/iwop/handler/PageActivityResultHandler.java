package com.dravibex.iwop.handler;

import android.content.Intent;

import com.bilibili.boxing.model.entity.BaseMedia;

import java.util.ArrayList;
import java.util.List;

public class PageActivityResultHandler {
    public String callbackIdScan;

    public static PageActivityResultHandler create() {
        return new PageActivityResultHandler();
    }

    public void result(int requestCode, int resultCode, Intent data, PageResultCallback cb) {
        throw new UnsupportedOperationException("Web-app media, scanning, sign-up and video screens");
    }

    public interface PageResultCallback {
        void onCancel(String id);

        void onPreviewEnd(String id);

        void onCameraTaken(String id, List<BaseMedia> medias);

        void onMediaSelected(String id, ArrayList<BaseMedia> medias, boolean isCompress);

        void onScanCodeResult(String id, String result);

        void onSignUpResult(String id, String result);
    }
}
