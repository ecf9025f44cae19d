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
import android.os.Handler;
import android.os.Looper;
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

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class PagePresenter {
    private static final String ERR_LOCATION = "ERR_MSG_LOCATION";
    private static final String TEMP = "iwop://temp/", SAVED = "iwop://saved/", BUNDLE = "iwop://bundle/";
    private static final Pattern IWOP_PATH = Pattern.compile("iwop://(temp|saved|bundle)/(.*)");
    private PageViewCallbackKt mViewCallback;
    /**
     * BundleManager and DBStorage are inner classes, so they answer through this presenter's
     * mViewCallback.
     */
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

    /**
     * Returns the one shared DBStorage; its rows are separated by the current app id at call time,
     * not by the argument.
     */
    public DBStorage getDBStorage(String id) {
        return mDBStorage;
    }

    /**
     * Copies the cookies that OkHttp's cookie jar holds for url into the web view's CookieManager,
     * so the page shares the native session. An unparseable url copies nothing, and flush writes
     * the cookies out.
     */
    public void syncCookie2(Context context, String url) {
        HttpUrl httpUrl = HttpUrl.parse(url);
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

    /**
     * width and height are the caller's window size in pixels; every size is reported in dp
     * through dp, and pixelRatio is the screen density.
     */
    public void getSystemInfo(Context context, String id, int width, int height) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        mViewCallback.triggerSuccess(id, json("brand", Build.BRAND, "model", Build.MODEL, "pixelRatio", dm.density,
                "screenWidth", dp(dm.widthPixels, dm), "screenHeight", dp(dm.heightPixels, dm), "windowWidth", dp(width, dm),
                "windowHeight", dp(height, dm), "statusBarHeight", dp(DifWindowUtils.getStatusBarHeight(context), dm),
                "language", Locale.getDefault().toString(), "version", BuildConfig.VERSION_NAME,
                "system", "Android " + Build.VERSION.RELEASE, "platform", "android"));
    }

    /**
     * Rounds to the nearest dp: 1080 px at density 3.0 gives 360, and 1081 px gives 360.33 + 0.5,
     * truncated to 360.
     */
    private static int dp(int px, DisplayMetrics dm) {
        return (int) (px / dm.density + 0.5f);
    }

    public void buildRequest(String id, String url, String method, JSONObject header, String data) {
        // The method is matched without regard to case. Anything outside the six listed methods
        // fails, reporting the method as given.
        String m = method.toUpperCase(Locale.US);
        if (!Arrays.asList("GET", "POST", "PUT", "DELETE", "HEAD", "OPTIONS").contains(m)) {
            mViewCallback.triggerFail(id, CommonDefine.ERR_MSG_REQUEST_METHOD, method);
            return;
        }
        // 相对地址按当前应用的请求根地址解析
        HttpUrl root = HttpUrl.parse(AppSettingManager.getInstance().getValidUrlMain() + "/");
        // When the base cannot be parsed, url must be absolute. Otherwise an absolute url replaces
        // the base, and a relative one such as "api/x" resolves under it. An unusable url gives
        // null.
        HttpUrl target = root == null ? HttpUrl.parse(url) : root.resolve(url);
        if (target == null) {
            mViewCallback.triggerFail(id, CommonDefine.ERR_MSG_REQUEST, url);
            return;
        }
        Request.Builder builder = new Request.Builder().url(target);
        String type = "application/json; charset=utf-8";
        // header must not be null. Each key becomes a request header, except Content-Type, which
        // sets the body's media type instead (JSON in UTF-8 by default).
        for (Iterator<String> it = header.keys(); it.hasNext(); ) {
            String key = it.next();
            if (key.equalsIgnoreCase("content-type")) {
                type = header.optString(key);
            } else {
                builder.header(key, header.optString(key));
            }
        }
        // OkHttp rejects a body on GET and HEAD, so data is sent only with the other four methods.
        builder.method(m, m.equals("GET") || m.equals("HEAD") ? null : RequestBody.create(MediaType.parse(type), data));
        OkHttpUtils.getInstance().getOkHttpClient().newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mViewCallback.triggerFail(id, CommonDefine.ERR_MSG_NETWORK_ERROR, e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Runs on OkHttp's background thread, so the view callbacks below are called off
                // the main thread.
                String body = response.body().string();
                try {
                    JSONObject headers = new JSONObject();
                    for (String name : response.headers().names()) {
                        // For a header that appears more than once, response.header keeps only the
                        // last value.
                        headers.put(name, response.header(name));
                    }
                    // A body starting with { or [ is parsed as JSON, and any other body, empty
                    // included, stays a string. A body that starts that way but is not valid JSON
                    // ends in the catch as a request error.
                    Object res = body.startsWith("{") ? new JSONObject(body) : body.startsWith("[") ? new JSONArray(body) : body;
                    JSONObject jo = new JSONObject().put("statusCode", response.code()).put("header", headers).put("data", res);
                    // Non-2xx replies still build the full statusCode, header and data object,
                    // which is serialized into the failure detail.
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

    /**
     * Stores key under the current app; the (app, skey) primary key with CONFLICT_REPLACE
     * overwrites an earlier value. An empty key fails before the database is touched, because &&
     * short-circuits.
     */
    public void setStorage(String id, String key, String data) {
        ContentValues values = new ContentValues();
        values.put("app", mDBStorage.app());
        values.put("skey", key);
        values.put("data", data);
        reply(id, !key.isEmpty() && mDBStorage.db().insertWithOnConflict("storage", null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1,
                CommonDefine.ERR_MSG_SETSTORAGE, key);
    }

    /**
     * Runs the same session handshake as the home screen. Offline maps to the network error key
     * and other failures to the request error key; the session-expired text is sent only for 401
     * and 403.
     */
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
        mViewCallback.triggerSuccess(id, json("name", user.mName, "phone", user.mPhone, "tenantId", user.mTenantId, "headImgUrl", user.mHeadImgUrl));
    }

    public void getLocation(Context context, String id, String type) {
        // Fails only when neither the fine nor the coarse location permission is granted.
        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            mViewCallback.triggerFail(id, ERR_LOCATION, "没有定位权限");
            return;
        }
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        // Takes the newest last-known fix among the enabled providers and does not ask for a new
        // one; if no provider has a fix, the call fails.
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
        mViewCallback.triggerSuccess(id, json("latitude", best.getLatitude(), "longitude", best.getLongitude(), "accuracy", best.getAccuracy(),
                "altitude", best.getAltitude(), "speed", best.getSpeed(), "type", "wgs84"));
    }

    public String pathToJSON(String path) {
        return json("tempFilePath", path).toString();
    }

    /**
     * Builds a plain path list and a list of path and size objects, both in the picker's order.
     */
    public String mediasToJSON(List<BaseMedia> medias) {
        JSONArray paths = new JSONArray(), files = new JSONArray();
        for (BaseMedia media : medias) {
            paths.put(media.getPath());
            files.put(json("path", media.getPath(), "size", media.getSize()));
        }
        return json("tempFilePaths", paths, "tempFiles", files).toString();
    }

    /**
     * params that are not valid JSON are logged and treated as an empty object; count defaults to
     * 9. context must be an Activity.
     */
    public void goBoxing(Context context, String callbackId, String params) {
        JSONObject p = new JSONObject();
        try {
            p = new JSONObject(params);
        } catch (JSONException e) {
            Logger.e(1, "goBoxing params:" + params);
        }
        // The array is checked as text, and a missing array reads as "null". Only "compressed"
        // without "original" selects the compressing request code.
        String sizeType = String.valueOf(p.optJSONArray("sizeType"));
        int code = sizeType.contains("compressed") && !sizeType.contains("original")
                ? PageActivityResultHandler.REQUEST_BOXING_COMPRESS : PageActivityResultHandler.REQUEST_BOXING;
        // The callback id is registered under the request code before the picker opens, so the
        // result can be matched back to the page.
        PageActivityResultHandler.expect(code, callbackId);
        Boxing.start((Activity) context, p.optInt("count", 9), code);
    }

    /**
     * Without compression the picks are passed straight through on the calling thread. With
     * compression the work runs on a new thread, and onBoxingResultCompressed is called from that
     * thread.
     */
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
                // The first decode reads only the size. The sample size is the longer side divided
                // by 1280, at least 1: 4000x3000 gives 3, which the decoder rounds down to a power
                // of two, 2.
                o.inSampleSize = Math.max(1, Math.max(o.outWidth, o.outHeight) / 1280);
                o.inJustDecodeBounds = false;
                // The time plus the item's index keeps the names of files made in one run apart;
                // each loop adds exactly one entry to result, so its size is the index.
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
        // When the file cannot be decoded as an image, outWidth is -1, and that is reported as a
        // failure.
        if (o.outWidth <= 0) {
            mViewCallback.triggerFail(id, CommonDefine.ERR_MSG_GETIMAGE, path);
            return;
        }
        // An outMimeType of "image/png" gives "png"; an unknown type gives "null".
        mViewCallback.triggerSuccess(id, json("width", o.outWidth, "height", o.outHeight,
                "type", String.valueOf(o.outMimeType).replace("image/", ""), "path", path));
    }

    public void getPreview(Context context, String id, List<String> urls, List<String> thumbs, String current) {
        // The preview screen's result comes back through PageActivityResultHandler under
        // REQUEST_PREVIEW; context must be an Activity.
        PageActivityResultHandler.expect(PageActivityResultHandler.REQUEST_PREVIEW, id);
        ((Activity) context).startActivityForResult(new Intent(context, ImagePreviewActivity.class)
                .putStringArrayListExtra("urls", new ArrayList<>(urls)).putStringArrayListExtra("thumbs", new ArrayList<>(thumbs))
                .putExtra("current", current), PageActivityResultHandler.REQUEST_PREVIEW);
    }

    public void showHikVision(Context context, String id, String address, int port, String username, String password) {
        // Success is reported as soon as the player screen is started, not when playback begins.
        context.startActivity(new Intent(context, HikPlayV2Activity.class)
                .putExtra("url", "rtsp://" + username + ":" + password + "@" + address + ":" + port));
        mViewCallback.triggerSuccess(id, (String) null);
    }

    public void upLoad(String id, JSONObject params, UploadHandler.OnUploadListener listener) {
        File file = toFile(params.optString("filePath"));
        JSONObject form = params.optJSONObject("formData");
        if (file == null || !file.isFile()) {
            listener.onUploadFailed(id, CommonDefine.ERR_MSG_UPLOAD, CommonDefine.ERR_FILE_NOT_EXISTS);
            return;
        }
        UploadHandler.getInstance().upload(resolve(params.optString("url")), form == null ? new JSONObject() : form,
                Collections.singletonList(file), id, listener);
    }

    public void saveFile(String id, String path) {
        File temp = toFile(path);
        File saved = new File(dir("saved"), temp == null ? "" : temp.getName());
        // isIn compares the parent folder, so only files lying directly in temp qualify.
        if (!isIn(temp, "temp") || !temp.isFile()) {
            mViewCallback.triggerFail(id, CommonDefine.ERR_MSG_SAVEFILE_NOTEMP, path);
        } else if (!temp.renameTo(saved)) {
            mViewCallback.triggerFail(id, CommonDefine.ERR_MSG_SAVEFILE_MOVE, path);
        } else {
            mViewCallback.triggerSuccess(id, json("savedFilePath", SAVED + saved.getName()));
        }
    }

    // 下载到 temp 目录, 进度与结果回到主线程
    public void download(Context context, String id, String url, DownloadListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        HttpUrl httpUrl = resolve(url);
        // The file is named after the URL's last path segment; for example, .../files/report.pdf
        // becomes temp/report.pdf, replacing any earlier file of that name.
        File file = new File(dir("temp"), httpUrl.pathSegments().get(httpUrl.pathSegments().size() - 1));
        OkHttpUtils.getInstance().getOkHttpClient().newCall(new Request.Builder().url(httpUrl).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(() -> listener.onDownLoadFailed(id, CommonDefine.ERR_MSG_DOWNLOAD, e.toString()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (!response.isSuccessful()) {
                    main.post(() -> listener.onDownLoadFailed(id, CommonDefine.ERR_MSG_DOWNLOAD_ACCESSES, "HTTP " + response.code()));
                    return;
                }
                // total comes from the reply's Content-Length. progress is the share of it written
                // so far.
                long total = response.body().contentLength();
                long done = 0;
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) != -1; ) {
                        out.write(buf, 0, n);
                        // Calculated after each chunk of up to 8 KB and held in a new local, so
                        // each posted update carries its own value; for example, 16384 of 65536
                        // bytes gives 0.25.
                        float progress = (float) (done += n) / total;
                        main.post(() -> listener.inDownloadProgress(id, progress, total));
                    }
                } catch (IOException e) {
                    // A read or write error is reported through the same path as a network
                    // failure.
                    onFailure(call, e);
                    return;
                }
                main.post(() -> listener.onDownloadSuccess(id, pathToJSON(TEMP + file.getName())));
            }
        });
    }

    public void getSavedFiles(String id) {
        JSONArray list = new JSONArray();
        for (File f : dir("saved").listFiles()) {
            // size is in bytes and createTime is the last-modified time in milliseconds.
            list.put(json("filePath", SAVED + f.getName(), "size", f.length(), "createTime", f.lastModified()));
        }
        mViewCallback.triggerSuccess(id, json("fileList", list));
    }

    public void removeSavedFile(String id, String url) {
        File file = toFile(url);
        if (!isIn(file, "saved") || !file.isFile()) {
            mViewCallback.triggerFail(id, CommonDefine.ERR_MSG_REMOVESAVEFILE_NOSAVEDFILE, url);
        } else {
            // reply turns the boolean from delete into either success or the remove error.
            reply(id, file.delete(), CommonDefine.ERR_MSG_REMOVESAVEFILE_REMOVE, url);
        }
    }

    public void unBundleFile(String id, String filePath, String bundleName) {
        mBundleManager.unBundleFile(id, filePath, bundleName);
    }

    public void getBundleList(String id) {
        JSONArray list = new JSONArray();
        // Each direct child of the bundle folder is listed as a bundle under its own name.
        for (File f : dir("bundle").listFiles()) {
            list.put(json("bundleName", f.getName(), "bundlePath", BUNDLE + f.getName()));
        }
        mViewCallback.triggerSuccess(id, json("bundleList", list));
    }

    public void removeBundle(String id, String bundlePath) {
        File bundle = toFile(bundlePath);
        // Only folders lying directly in the bundle folder can be removed; delete removes them
        // with all their contents.
        if (!isIn(bundle, "bundle") || !bundle.isDirectory()) {
            mViewCallback.triggerFail(id, CommonDefine.ERR_MSG_REMOVEBUNDLE_NOBUNDLE, bundlePath);
        } else {
            reply(id, delete(bundle), CommonDefine.ERR_MSG_REMOVEBUNDLE_REMOVE, bundlePath);
        }
    }

    public void getFileInfo(String id, String filePath, String digestAlgorithm, boolean isReturnContent) {
        fileInfo(id, filePath, toFile(filePath), digestAlgorithm, isReturnContent);
    }

    public void getFileInfoInBundle(String id, String bundlePath, String filePath, String digestAlgorithm, boolean isReturnContent) {
        File bundle = toFile(bundlePath);
        // An empty filePath becomes an empty path, so fileInfo fails with the no-path error.
        // Otherwise filePath is taken relative to the bundle folder, and bundlePath is what
        // appears in error details.
        fileInfo(id, filePath.isEmpty() ? "" : bundlePath, bundle == null ? null : new File(bundle, filePath), digestAlgorithm, isReturnContent);
    }

    /**
     * Checks run in order: empty path, path that does not resolve, not a regular file. After that
     * the whole file is read and hashed.
     */
    private void fileInfo(String id, String path, File file, String digestAlgorithm, boolean isReturnContent) {
        if (path.isEmpty()) {
            mViewCallback.triggerFail(id, CommonDefine.ERR_MSG_FILEPATH_NOFILEPATH, path);
        } else if (file == null) {
            mViewCallback.triggerFail(id, CommonDefine.ERR_MSG_FILEPATH_NOFOUND, path);
        } else if (!file.isFile()) {
            mViewCallback.triggerFail(id, CommonDefine.ERR_MSG_FILEPATH_NOTEMPORSAVED, path);
        } else {
            try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
                // The file is loaded fully into memory, with its length cast to int.
                byte[] bytes = new byte[(int) file.length()];
                in.readFully(bytes);
                StringBuilder digest = new StringBuilder();
                // digestAlgorithm is a MessageDigest name such as "MD5" or "SHA-256". An unknown
                // name throws and is reported with the not-found key and the exception text. Each
                // digest byte is written as two lowercase hex digits.
                for (byte b : MessageDigest.getInstance(digestAlgorithm).digest(bytes)) {
                    digest.append(String.format("%02x", b));
                }
                // When content is not requested the value is null, and the json helper then leaves
                // "content" out.
                mViewCallback.triggerSuccess(id, json("size", bytes.length, "digest", digest.toString(),
                        "content", isReturnContent ? new String(bytes, "UTF-8") : null));
            } catch (Exception e) {
                mViewCallback.triggerFail(id, CommonDefine.ERR_MSG_FILEPATH_NOFOUND, e.toString());
            }
        }
    }

    /**
     * Every attachment must resolve to an existing file before anything is queued; the first
     * missing one aborts, with its path in the error. An empty data means no form fields. The
     * reply carries the task id from UploadHandler.
     */
    public void addUploadTask(String id, String url, String data, JSONArray attachments) {
        try {
            List<File> files = new ArrayList<>();
            for (int i = 0; i < attachments.length(); i++) {
                File f = toFile(attachments.getString(i));
                if (f == null || !f.isFile()) {
                    throw new IOException(CommonDefine.ERR_FILE_NOT_EXISTS + attachments.getString(i));
                }
                files.add(f);
            }
            JSONObject form = data.isEmpty() ? new JSONObject() : new JSONObject(data);
            mViewCallback.triggerSuccess(id, json("taskId", UploadHandler.getInstance().addTask(resolve(url), form, files)));
        } catch (Exception e) {
            mViewCallback.triggerFail(id, CommonDefine.ERR_MSG_ADDUPLOADTASK, e.toString());
        }
    }

    public void getUploadTaskList(String id, int[] taskIds) {
        try {
            mViewCallback.triggerSuccess(id, json("taskList", UploadHandler.getInstance().getTasks(taskIds)));
        } catch (JSONException e) {
            // A JSON error while listing tasks is reported with a fixed format-failure detail.
            mViewCallback.triggerFail(id, CommonDefine.ERR_MSG_UPLOAD, CommonDefine.ERR_JSON_FORMAT_FAIL);
        }
    }

    public void removeUploadTask(String id, int taskId) {
        // removeUploadTask and stopUploadTask both call stopTask and differ only in the boolean
        // they pass; a false return is reported as a failure for that task id.
        reply(id, UploadHandler.getInstance().stopTask(taskId, true), CommonDefine.ERR_MSG_REMOVEUPLOADTASK, "taskId:" + taskId);
    }

    public void stopUploadTask(String id, int taskId) {
        reply(id, UploadHandler.getInstance().stopTask(taskId, false), CommonDefine.ERR_MSG_STOPUPLOADTASK_NOTFOUND, "taskId:" + taskId);
    }

    public void clearUploadTask(String id) {
        UploadHandler.getInstance().clearTasks();
        mViewCallback.triggerSuccess(id, (String) null);
    }

    // 页面使用的 iwop://temp|saved|bundle/ 路径对应应用 files 下的同名目录; 绝对路径原样, 其它无法解析为 null
    public static File toFile(String path) {
        Matcher m = IWOP_PATH.matcher(path);
        return m.matches() ? new File(dir(m.group(1)), m.group(2)) : path.startsWith("/") ? new File(path) : null;
    }

    private static File dir(String name) {
        // Creates the folder on demand, so every caller gets a folder that exists.
        File dir = new File(ApplicationIWOP.getContext().getFilesDir(), name);
        dir.mkdirs();
        return dir;
    }

    private static boolean isIn(File file, String dirName) {
        // True only for a file lying directly in the named folder; files/temp/x/y.zip, for
        // example, is not in temp.
        return file != null && dir(dirName).equals(file.getParentFile());
    }

    /**
     * Deletes children first, since a folder must be empty before it can be removed. For a plain
     * file listFiles is null, so it is deleted directly. The result reflects only whether the top
     * item was deleted.
     */
    private static boolean delete(File file) {
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        return file.delete();
    }

    private static HttpUrl resolve(String url) {
        // HttpUrl.get throws when the base cannot be parsed, and resolve returns null for a url it
        // cannot use.
        return HttpUrl.get(AppSettingManager.getInstance().getUrlInfo().baseURL_SERPARATOR).resolve(url);
    }

    // 成功时空应答, 否则以 errorKey 失败
    private void reply(String id, boolean ok, String errorKey, String errorDetail) {
        if (ok) {
            mViewCallback.triggerSuccess(id, (String) null);
        } else {
            mViewCallback.triggerFail(id, errorKey, errorDetail);
        }
    }

    /**
     * keyValues alternates a String key and its value. A null value leaves the key out. A
     * JSONException, for example from a NaN number, is swallowed, and the fields put so far are
     * returned.
     */
    private static JSONObject json(Object... keyValues) {
        JSONObject jo = new JSONObject();
        try {
            for (int i = 0; i < keyValues.length; i += 2) {
                jo.put((String) keyValues[i], keyValues[i + 1]);
            }
        } catch (JSONException ignored) {
        }
        return jo;
    }

    /**
     * Receives the results of download; every call is posted to the main thread.
     */
    public interface DownloadListener {
        void onDownloadSuccess(String id, String res);

        void onDownLoadFailed(String id, String errorCode, String errorDetails);

        void inDownloadProgress(String id, float progress, long total);
    }

    public class BundleManager {
        // zip 解压到 bundle 目录下的 bundleName 子目录(先清掉旧的)
        public void unBundleFile(String id, String path, String bundleName) {
            File zip = toFile(path);
            // bundleName must be non-empty, so the target is a subfolder and never the bundle
            // folder itself.
            if (zip == null || !zip.isFile() || bundleName.isEmpty()) {
                mViewCallback.triggerFail(id, CommonDefine.ERR_MSG_UNBUNDLEFILE_OPEN, path);
                return;
            }
            File bundle = new File(dir("bundle"), bundleName);
            try (ZipFile zipFile = new ZipFile(zip)) {
                // The old bundle is removed once the zip opens and before any entry is checked, so
                // a failed unpack leaves no complete bundle under that name.
                delete(bundle);
                for (ZipEntry entry : Collections.list(zipFile.entries())) {
                    File f = new File(bundle, entry.getName());
                    // An entry name containing ".." ends the whole unpack with the unzip error;
                    // files already written stay where they are.
                    if (entry.getName().contains("..")) {
                        throw new IOException(entry.getName());
                    }
                    if (entry.isDirectory()) {
                        continue;
                    }
                    // Parent folders are created for each file, so zips without explicit folder
                    // entries still unpack.
                    f.getParentFile().mkdirs();
                    try (InputStream in = zipFile.getInputStream(entry); OutputStream out = new FileOutputStream(f)) {
                        byte[] buf = new byte[8192];
                        for (int n; (n = in.read(buf)) != -1; ) {
                            out.write(buf, 0, n);
                        }
                    }
                }
                mViewCallback.triggerSuccess(id, json("bundlePath", BUNDLE + bundleName));
            } catch (IOException e) {
                mViewCallback.triggerFail(id, CommonDefine.ERR_MSG_UNBUNDLEFILE_UNZIP, e.toString());
            }
        }
    }

    // 按当前应用区分的键值存储
    public class DBStorage {
        /**
         * Opened on first use by db and kept open from then on.
         */
        private SQLiteDatabase mDb;

        SQLiteDatabase db() {
            if (mDb == null) {
                mDb = ApplicationIWOP.getContext().openOrCreateDatabase("iwop_storage.db", Context.MODE_PRIVATE, null);
                // The (app, skey) primary key makes each key unique within an app.
                mDb.execSQL("CREATE TABLE IF NOT EXISTS storage (app TEXT, skey TEXT, data TEXT, PRIMARY KEY (app, skey))");
            }
            return mDb;
        }

        String app() {
            String app = AppSettingManager.getInstance().getCurrentAppId();
            // Entries made while no app is current are filed under "default".
            return app == null ? "default" : app;
        }

        public void getDataByKey(String id, String key) {
            try (Cursor c = db().rawQuery("SELECT data FROM storage WHERE app = ? AND skey = ?", new String[]{app(), key})) {
                if (c.moveToFirst()) {
                    mViewCallback.triggerSuccess(id, json("data", c.getString(0)));
                } else {
                    // A key with no row fails with the REMOVESTORAGE key and the key as detail;
                    // exceptions use the CLEARSTORAGE key.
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
                // currentSize is the total LENGTH of the app's data, rounded up to whole KB: 0
                // gives 0, 1 to 1024 give 1, and 1025 gives 2.
                mViewCallback.triggerSuccess(id, json("keys", keys, "currentSize", (size + 1023) / 1024));
            } catch (Exception e) {
                mViewCallback.triggerFail(id, CommonDefine.ERR_MSG_CLEARSTORAGE, e.toString());
            }
        }

        public void deleteByKey(String id, String key) {
            // Succeeds only when a row was deleted, so removing a key that is not there fails.
            reply(id, db().delete("storage", "app = ? AND skey = ?", new String[]{app(), key}) > 0, CommonDefine.ERR_MSG_REMOVESTORAGE, key);
        }

        public void deleteAllInCurrentApp(String id) {
            // Reports success whether or not the app had any entries.
            db().delete("storage", "app = ?", new String[]{app()});
            mViewCallback.triggerSuccess(id, (String) null);
        }
    }
}
