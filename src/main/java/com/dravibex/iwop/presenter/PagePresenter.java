package com.dravibex.iwop.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import com.bilibili.boxing.Boxing;
import com.bilibili.boxing.model.entity.BaseMedia;
import com.bilibili.boxing.model.entity.impl.ImageMedia;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.dravibex.iwop.CommonDefine;
import com.dravibex.iwop.activity.HikPlayV2Activity;
import com.dravibex.iwop.activity.ImagePreviewActivity;
import com.dravibex.iwop.general.UploadHandler;
import com.dravibex.iwop.handler.PageActivityResultHandler;
import com.generallibrary.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class PagePresenter {
    private static final String PAGE = "Web-app screen and its JavaScript bridge";
    private static final String FILES = "Web-app files, offline bundles and upload tasks";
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
        return "{\"tempFilePath\":" + JSONObject.quote(path) + "}";
    }

    public String mediasToJSON(List<BaseMedia> medias) {
        JSONArray paths = new JSONArray(), files = new JSONArray();
        try {
            for (BaseMedia media : medias) {
                paths.put(media.getPath());
                files.put(new JSONObject().put("path", media.getPath()).put("size", media.getSize()));
            }
            return new JSONObject().put("tempFilePaths", paths).put("tempFiles", files).toString();
        } catch (JSONException e) {
            return null;
        }
    }

    public void goBoxing(Context context, String callbackId, String params) {
        JSONObject p = new JSONObject();
        try {
            p = new JSONObject(params);
        } catch (JSONException e) {
            Logger.e(1, "goBoxing params:" + params);
        }
        String sizeType = String.valueOf(p.optJSONArray("sizeType"));
        int code = sizeType.contains("compressed") && !sizeType.contains("original")
                ? PageActivityResultHandler.REQUEST_BOXING_COMPRESS : PageActivityResultHandler.REQUEST_BOXING;
        PageActivityResultHandler.expect(code, callbackId);
        Boxing.start((Activity) context, p.optInt("count", 9), code);
    }

    public void compressBoxingResult(Context context, String id, ArrayList<BaseMedia> medias, boolean isCompress) {
        if (!isCompress) {
            mViewCallback.onBoxingResultCompressed(id, medias);
            return;
        }
        new Thread(() -> {
            ArrayList<BaseMedia> result = new ArrayList<>();
            for (BaseMedia media : medias) {
                BitmapFactory.Options o = new BitmapFactory.Options();
                o.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(media.getPath(), o);
                o.inSampleSize = Math.max(1, Math.max(o.outWidth, o.outHeight) / 1280);
                o.inJustDecodeBounds = false;
                File out = new File(context.getCacheDir(), "CMP_" + System.currentTimeMillis() + "_" + result.size() + ".jpg");
                try (FileOutputStream os = new FileOutputStream(out)) {
                    BitmapFactory.decodeFile(media.getPath(), o).compress(Bitmap.CompressFormat.JPEG, 80, os);
                } catch (Exception e) {
                    Logger.e(1, "compress failed:" + e);
                    result.add(media);
                    continue;
                }
                ImageMedia compressed = new ImageMedia(media.getId(), out.getPath());
                compressed.setSize(out.length());
                result.add(compressed);
            }
            mViewCallback.onBoxingResultCompressed(id, result);
        }).start();
    }

    public void getImageInfo(Context context, String id, String src, int width, int height) {
        if (!src.startsWith("http")) {
            answerImageInfo(id, src.replaceFirst("^file://", ""));
            return;
        }
        Glide.with(context).load(src).downloadOnly(new SimpleTarget<File>() {
            @Override
            public void onResourceReady(File resource, GlideAnimation<? super File> glideAnimation) {
                answerImageInfo(id, resource.getPath());
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                mViewCallback.triggerFail(id, CommonDefine.ERR_MSG_GETIMAGE, src);
            }
        });
    }

    private void answerImageInfo(String id, String path) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        if (o.outWidth <= 0) {
            mViewCallback.triggerFail(id, CommonDefine.ERR_MSG_GETIMAGE, path);
            return;
        }
        try {
            mViewCallback.triggerSuccess(id, new JSONObject().put("width", o.outWidth).put("height", o.outHeight)
                    .put("type", String.valueOf(o.outMimeType).replace("image/", "")).put("path", path));
        } catch (JSONException e) {
            Logger.e(1, "image info:" + e);
        }
    }

    public void getPreview(Context context, String id, List<String> urls, List<String> thumbs, String current) {
        PageActivityResultHandler.expect(PageActivityResultHandler.REQUEST_PREVIEW, id);
        ((Activity) context).startActivityForResult(new Intent(context, ImagePreviewActivity.class)
                .putStringArrayListExtra("urls", new ArrayList<>(urls)).putStringArrayListExtra("thumbs", new ArrayList<>(thumbs))
                .putExtra("current", current), PageActivityResultHandler.REQUEST_PREVIEW);
    }

    public void showHikVision(Context context, String id, String address, int port, String username, String password) {
        context.startActivity(new Intent(context, HikPlayV2Activity.class)
                .putExtra("url", "rtsp://" + username + ":" + password + "@" + address + ":" + port));
        mViewCallback.triggerSuccess(id, (String) null);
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
