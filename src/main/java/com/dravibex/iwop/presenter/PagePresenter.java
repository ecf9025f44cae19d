package com.dravibex.iwop.presenter;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;

import com.bilibili.boxing.Boxing;
import com.bilibili.boxing.model.entity.BaseMedia;
import com.bilibili.boxing.model.entity.impl.ImageMedia;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.dravibex.iwop.ApplicationIWOP;
import com.dravibex.iwop.BuildConfig;
import com.dravibex.iwop.CommonDefine;
import com.dravibex.iwop.activity.HikPlayV2Activity;
import com.dravibex.iwop.activity.ImagePreviewActivity;
import com.dravibex.iwop.general.AppSettingManager;
import com.dravibex.iwop.general.UploadHandler;
import com.dravibex.iwop.general.UserManager;
import com.dravibex.iwop.handler.PageActivityResultHandler;
import com.dravibex.iwop.models.UserBean;
import com.dravibex.iwop.models.WebCallbackBean;
import com.generallibrary.okhttp.OkHttpUtils;
import com.generallibrary.utils.DifWindowUtils;
import com.generallibrary.utils.Logger;
import com.tencent.smtt.sdk.CookieManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.http.HttpMethod;

public class PagePresenter {
    private static final String FILES = "Web-app files, offline bundles and upload tasks";
    private PageViewCallbackKt mViewCallback;
    private final BundleManager mBundleManager = new BundleManager();
    private final DBStorage mDBStorage = new DBStorage();
    private static final String ERR_LOCATION = "ERR_MSG_LOCATION";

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
        HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
        if (httpUrl == null) {
            return;
        }
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        for (Cookie cookie : OkHttpUtils.getInstance().getOkHttpClient().cookieJar().loadForRequest(httpUrl)) {
            cookieManager.setCookie(url, cookie.toString());
        }
        cookieManager.flush();
    }

    public void getSystemInfo(Context context, String id, int width, int height) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        try {
            mViewCallback.triggerSuccess(id, new JSONObject().put("brand", Build.BRAND).put("model", Build.MODEL)
                    .put("pixelRatio", dm.density).put("screenWidth", dp(dm.widthPixels, dm)).put("screenHeight", dp(dm.heightPixels, dm))
                    .put("windowWidth", dp(width, dm)).put("windowHeight", dp(height, dm))
                    .put("statusBarHeight", dp(DifWindowUtils.getStatusBarHeight(context), dm))
                    .put("language", Locale.getDefault().toString()).put("version", BuildConfig.VERSION_NAME)
                    .put("system", "Android " + Build.VERSION.RELEASE).put("platform", "android"));
        } catch (JSONException e) {
            mViewCallback.triggerFail(id, null, e.toString());
        }
    }

    private static int dp(int px, DisplayMetrics dm) {
        return (int) (px / dm.density + 0.5f);
    }

    public void buildRequest(String id, String url, String method, JSONObject header, String data) {
        String m = method.toUpperCase(Locale.US);
        if (!Arrays.asList("GET", "POST", "PUT", "DELETE", "HEAD", "OPTIONS").contains(m)) {
            mViewCallback.triggerFail(id, CommonDefine.ERR_MSG_REQUEST_METHOD, method);
            return;
        }
        // 相对地址按当前应用的请求根地址解析
        HttpUrl root = HttpUrl.parse(AppSettingManager.getInstance().getValidUrlMain() + "/");
        HttpUrl target = root == null ? HttpUrl.parse(url) : root.resolve(url);
        if (target == null) {
            mViewCallback.triggerFail(id, CommonDefine.ERR_MSG_REQUEST, url);
            return;
        }
        Request.Builder builder = new Request.Builder().url(target);
        String type = "application/json; charset=utf-8";
        for (Iterator<String> it = header.keys(); it.hasNext(); ) {
            String key = it.next();
            if (key.equalsIgnoreCase("content-type")) {
                type = header.optString(key);
            } else {
                builder.header(key, header.optString(key));
            }
        }
        builder.method(m, HttpMethod.permitsRequestBody(m) ? RequestBody.create(MediaType.parse(type), data) : null);
        OkHttpUtils.getInstance().getOkHttpClient().newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mViewCallback.triggerFail(id, CommonDefine.ERR_MSG_NETWORK_ERROR, e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                try {
                    JSONObject headers = new JSONObject();
                    for (String name : response.headers().names()) {
                        headers.put(name, response.header(name));
                    }
                    Object res = body;
                    if (body.startsWith("{") || body.startsWith("[")) {
                        res = body.startsWith("{") ? new JSONObject(body) : new JSONArray(body);
                    }
                    JSONObject jo = new JSONObject().put("statusCode", response.code()).put("header", headers).put("data", res);
                    if (response.isSuccessful()) {
                        mViewCallback.triggerSuccess(id, jo);
                    } else {
                        mViewCallback.triggerFail(id, new WebCallbackBean(CommonDefine.ERR_MSG_REQUEST, String.valueOf(response.code()), jo.toString()));
                    }
                } catch (JSONException e) {
                    mViewCallback.triggerFail(id, CommonDefine.ERR_MSG_REQUEST, e.toString());
                }
            }
        });
    }

    public void setStorage(String id, String key, String data) {
        ContentValues values = new ContentValues();
        values.put("app", mDBStorage.app());
        values.put("skey", key);
        values.put("data", data);
        if (key.isEmpty() || mDBStorage.db().insertWithOnConflict("storage", null, values, SQLiteDatabase.CONFLICT_REPLACE) == -1) {
            mViewCallback.triggerFail(id, CommonDefine.ERR_MSG_SETSTORAGE, key);
        } else {
            mViewCallback.triggerSuccess(id, (String) null);
        }
    }

    public void checkSession(String id) {
        HandShakeHandler.getInstance().handShakeWithLogin(new HandShakeHandler.shakeResultCallback() {
            @Override
            protected void onSuccess() {
                mViewCallback.triggerSuccess(id, (String) null);
            }

            @Override
            protected void onCheckFailed(boolean isOffLine, boolean isNeedLogin) {
                mViewCallback.triggerFail(id, isOffLine ? CommonDefine.ERR_MSG_NETWORK_ERROR : CommonDefine.ERR_MSG_REQUEST, isNeedLogin ? "会话已失效" : null);
            }
        });
    }

    public void getUserInfo(String id) {
        UserBean user = UserManager.getInstance().getUser();
        try {
            mViewCallback.triggerSuccess(id, new JSONObject().put("name", user.mName).put("phone", user.mPhone)
                    .put("tenantId", user.mTenantId).put("headImgUrl", user.mHeadImgUrl));
        } catch (JSONException e) {
            mViewCallback.triggerFail(id, null, e.toString());
        }
    }

    public void getLocation(Context context, String id, String type) {
        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            mViewCallback.triggerFail(id, ERR_LOCATION, "没有定位权限");
            return;
        }
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String provider : lm.getProviders(true)) {
            Location location = lm.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        if (best == null) {
            mViewCallback.triggerFail(id, ERR_LOCATION, "无法获取位置");
            return;
        }
        try {
            mViewCallback.triggerSuccess(id, new JSONObject().put("latitude", best.getLatitude()).put("longitude", best.getLongitude())
                    .put("accuracy", best.getAccuracy()).put("altitude", best.getAltitude()).put("speed", best.getSpeed()).put("type", "wgs84"));
        } catch (JSONException e) {
            mViewCallback.triggerFail(id, ERR_LOCATION, e.toString());
        }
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

    // 按当前应用区分的键值存储
    public class DBStorage {
        private SQLiteDatabase mDb;

        SQLiteDatabase db() {
            if (mDb == null) {
                mDb = ApplicationIWOP.getContext().openOrCreateDatabase("iwop_storage.db", Context.MODE_PRIVATE, null);
                mDb.execSQL("CREATE TABLE IF NOT EXISTS storage (app TEXT, skey TEXT, data TEXT, PRIMARY KEY (app, skey))");
            }
            return mDb;
        }

        String app() {
            String app = AppSettingManager.getInstance().getCurrentAppId();
            return app == null ? "default" : app;
        }

        public void getDataByKey(String id, String key) {
            try (Cursor c = db().rawQuery("SELECT data FROM storage WHERE app = ? AND skey = ?", new String[]{app(), key})) {
                if (c.moveToFirst()) {
                    mViewCallback.triggerSuccess(id, new JSONObject().put("data", c.getString(0)));
                } else {
                    mViewCallback.triggerFail(id, CommonDefine.ERR_MSG_REMOVESTORAGE, key);
                }
            } catch (Exception e) {
                mViewCallback.triggerFail(id, CommonDefine.ERR_MSG_CLEARSTORAGE, e.toString());
            }
        }

        public void getStorageInfo(String id) {
            try (Cursor c = db().rawQuery("SELECT skey, LENGTH(data) FROM storage WHERE app = ?", new String[]{app()})) {
                JSONArray keys = new JSONArray();
                long size = 0;
                while (c.moveToNext()) {
                    keys.put(c.getString(0));
                    size += c.getLong(1);
                }
                mViewCallback.triggerSuccess(id, new JSONObject().put("keys", keys).put("currentSize", (size + 1023) / 1024));
            } catch (Exception e) {
                mViewCallback.triggerFail(id, CommonDefine.ERR_MSG_CLEARSTORAGE, e.toString());
            }
        }

        public void deleteByKey(String id, String key) {
            if (db().delete("storage", "app = ? AND skey = ?", new String[]{app(), key}) > 0) {
                mViewCallback.triggerSuccess(id, (String) null);
            } else {
                mViewCallback.triggerFail(id, CommonDefine.ERR_MSG_REMOVESTORAGE, key);
            }
        }

        public void deleteAllInCurrentApp(String id) {
            db().delete("storage", "app = ?", new String[]{app()});
            mViewCallback.triggerSuccess(id, (String) null);
        }
    }
}
