package com.dravibex.iwop.presenter;

import android.content.Context;

import com.bilibili.boxing.model.entity.BaseMedia;
import com.dravibex.iwop.general.UploadHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class PagePresenter {
    private static final String PAGE = "Web-app screen and its JavaScript bridge";
    private static final String FILES = "Web-app files, offline bundles and upload tasks";
    private static final String MEDIA = "Web-app media, scanning, sign-up and video screens";
    private PageViewCallbackKt mViewCallback;
    private final BundleManager mBundleManager = new BundleManager();
    private final DBStorage mDBStorage = new DBStorage();

    private PagePresenter(PageViewCallbackKt callback) {
        mViewCallback = callback;
    }

    public static PagePresenter create(PageViewCallbackKt callback) {
        return new PagePresenter(callback);
    }

    public BundleManager getBundleManager() {
        return mBundleManager;
    }

    public DBStorage getDBStorage(String id) {
        return mDBStorage;
    }

    public void syncCookie2(Context context, String url) {
        throw new UnsupportedOperationException(PAGE);
    }

    public void getSystemInfo(Context context, String id, int width, int height) {
        throw new UnsupportedOperationException(PAGE);
    }

    public void buildRequest(String id, String url, String method, JSONObject header, String data) {
        throw new UnsupportedOperationException(PAGE);
    }

    public void setStorage(String id, String key, String data) {
        throw new UnsupportedOperationException(PAGE);
    }

    public void checkSession(String id) {
        throw new UnsupportedOperationException(PAGE);
    }

    public void getUserInfo(String id) {
        throw new UnsupportedOperationException(PAGE);
    }

    public void getLocation(Context context, String id, String type) {
        throw new UnsupportedOperationException(PAGE);
    }

    public String pathToJSON(String path) {
        throw new UnsupportedOperationException(MEDIA);
    }

    public String mediasToJSON(List<BaseMedia> medias) {
        throw new UnsupportedOperationException(MEDIA);
    }

    public void goBoxing(Context context, String callbackId, String params) {
        throw new UnsupportedOperationException(MEDIA);
    }

    public void compressBoxingResult(Context context, String id, ArrayList<BaseMedia> medias, boolean isCompress) {
        throw new UnsupportedOperationException(MEDIA);
    }

    public void getImageInfo(Context context, String id, String src, int width, int height) {
        throw new UnsupportedOperationException(MEDIA);
    }

    public void getPreview(Context context, String id, List<String> urls, List<String> thumbs, String current) {
        throw new UnsupportedOperationException(MEDIA);
    }

    public void showHikVision(Context context, String id, String address, int port, String username, String password) {
        throw new UnsupportedOperationException(MEDIA);
    }

    public void upLoad(String id, JSONObject params, UploadHandler.OnUploadListener listener) {
        throw new UnsupportedOperationException(FILES);
    }

    public void saveFile(String id, String path) {
        throw new UnsupportedOperationException(FILES);
    }

    public void download(Context context, String id, String url, DownloadListener listener) {
        throw new UnsupportedOperationException(FILES);
    }

    public void getSavedFiles(String id) {
        throw new UnsupportedOperationException(FILES);
    }

    public void removeSavedFile(String id, String url) {
        throw new UnsupportedOperationException(FILES);
    }

    public void unBundleFile(String id, String filePath, String bundleName) {
        throw new UnsupportedOperationException(FILES);
    }

    public void getBundleList(String id) {
        throw new UnsupportedOperationException(FILES);
    }

    public void removeBundle(String id, String bundlePath) {
        throw new UnsupportedOperationException(FILES);
    }

    public void getFileInfo(String id, String filePath, String digestAlgorithm, boolean isReturnContent) {
        throw new UnsupportedOperationException(FILES);
    }

    public void getFileInfoInBundle(String id, String bundlePath, String filePath, String digestAlgorithm, boolean isReturnContent) {
        throw new UnsupportedOperationException(FILES);
    }

    public void addUploadTask(String id, String url, String data, JSONArray attachments) {
        throw new UnsupportedOperationException(FILES);
    }

    public void getUploadTaskList(String id, int[] taskIds) {
        throw new UnsupportedOperationException(FILES);
    }

    public void removeUploadTask(String id, int taskId) {
        throw new UnsupportedOperationException(FILES);
    }

    public void stopUploadTask(String id, int taskId) {
        throw new UnsupportedOperationException(FILES);
    }

    public void clearUploadTask(String id) {
        throw new UnsupportedOperationException(FILES);
    }

    public interface DownloadListener {
        void onDownloadSuccess(String id, String res);

        void onDownLoadFailed(String id, String errorCode, String errorDetails);

        void inDownloadProgress(String id, float progress, long total);
    }

    public static class BundleManager {
        public void unBundleFile(String id, String path, String bundleName) {
            throw new UnsupportedOperationException(FILES);
        }
    }

    public static class DBStorage {
        public void getDataByKey(String id, String key) {
            throw new UnsupportedOperationException(PAGE);
        }

        public void getStorageInfo(String id) {
            throw new UnsupportedOperationException(PAGE);
        }

        public void deleteByKey(String id, String key) {
            throw new UnsupportedOperationException(PAGE);
        }

        public void deleteAllInCurrentApp(String id) {
            throw new UnsupportedOperationException(PAGE);
        }
    }
}
