package com.dravibex.iwop.general;

public class UploadHandler {

    public interface OnUploadListener {
        void onUploadSuccess(String callbackId, String savedKeyJSON);

        void onUploadFailed(String callbackId, String errorCode, String errorTail);

        void inProgress(String id, float progress, long total);
    }
}
