package com.dravibex.iwop.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bilibili.boxing.model.entity.BaseMedia;
import com.dravibex.iwop.ApplicationIWOP;
import com.dravibex.iwop.CommonDefine;
import com.dravibex.iwop.general.AppSettingManager;
import com.dravibex.iwop.general.UploadHandler;
import com.generallibrary.okhttp.OkHttpUtils;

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
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

public class PagePresenter {
    private static final String PAGE = "Web-app screen and its JavaScript bridge";
    private static final String MEDIA = "Web-app media, scanning, sign-up and video screens";
    private static final String TEMP = "iwop://temp/", SAVED = "iwop://saved/", BUNDLE = "iwop://bundle/";
    private static final Pattern IWOP_PATH = Pattern.compile("iwop://(temp|saved|bundle)/(.*)");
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
        if (!isIn(temp, "temp") || !temp.isFile()) {
            mViewCallback.triggerFail(id, CommonDefine.ERR_MSG_SAVEFILE_NOTEMP, path);
        } else if (!temp.renameTo(saved)) {
            mViewCallback.triggerFail(id, CommonDefine.ERR_MSG_SAVEFILE_MOVE, path);
        } else {
            mViewCallback.triggerSuccess(id, json("savedFilePath", SAVED + saved.getName()));
        }
    }

    // 下载到 temp 目录, 进度与结果回到主线程
    public void download(Context context, final String id, String url, final DownloadListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        HttpUrl httpUrl = resolve(url);
        final File file = new File(dir("temp"), httpUrl.pathSegments().get(httpUrl.pathSegments().size() - 1));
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
                long total = response.body().contentLength();
                long done = 0;
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) != -1; ) {
                        out.write(buf, 0, n);
                        float progress = (float) (done += n) / total;
                        main.post(() -> listener.inDownloadProgress(id, progress, total));
                    }
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                }
                main.post(() -> listener.onDownloadSuccess(id, json("tempFilePath", TEMP + file.getName()).toString()));
            }
        });
    }

    public void getSavedFiles(String id) {
        JSONArray list = new JSONArray();
        for (File f : dir("saved").listFiles()) {
            list.put(json("filePath", SAVED + f.getName(), "size", f.length(), "createTime", f.lastModified()));
        }
        mViewCallback.triggerSuccess(id, json("fileList", list));
    }

    public void removeSavedFile(String id, String url) {
        File file = toFile(url);
        if (!isIn(file, "saved") || !file.isFile()) {
            mViewCallback.triggerFail(id, CommonDefine.ERR_MSG_REMOVESAVEFILE_NOSAVEDFILE, url);
        } else if (!file.delete()) {
            mViewCallback.triggerFail(id, CommonDefine.ERR_MSG_REMOVESAVEFILE_REMOVE, url);
        } else {
            mViewCallback.triggerSuccess(id, (String) null);
        }
    }

    public void unBundleFile(String id, String filePath, String bundleName) {
        mBundleManager.unBundleFile(id, filePath, bundleName);
    }

    public void getBundleList(String id) {
        JSONArray list = new JSONArray();
        for (File f : dir("bundle").listFiles()) {
            list.put(json("bundleName", f.getName(), "bundlePath", BUNDLE + f.getName()));
        }
        mViewCallback.triggerSuccess(id, json("bundleList", list));
    }

    public void removeBundle(String id, String bundlePath) {
        File bundle = toFile(bundlePath);
        if (!isIn(bundle, "bundle") || !bundle.isDirectory()) {
            mViewCallback.triggerFail(id, CommonDefine.ERR_MSG_REMOVEBUNDLE_NOBUNDLE, bundlePath);
        } else if (!delete(bundle)) {
            mViewCallback.triggerFail(id, CommonDefine.ERR_MSG_REMOVEBUNDLE_REMOVE, bundlePath);
        } else {
            mViewCallback.triggerSuccess(id, (String) null);
        }
    }

    public void getFileInfo(String id, String filePath, String digestAlgorithm, boolean isReturnContent) {
        fileInfo(id, filePath, toFile(filePath), digestAlgorithm, isReturnContent);
    }

    public void getFileInfoInBundle(String id, String bundlePath, String filePath, String digestAlgorithm, boolean isReturnContent) {
        File bundle = toFile(bundlePath);
        fileInfo(id, filePath.isEmpty() ? "" : bundlePath, bundle == null ? null : new File(bundle, filePath), digestAlgorithm, isReturnContent);
    }

    private void fileInfo(String id, String path, File file, String digestAlgorithm, boolean isReturnContent) {
        if (path.isEmpty()) {
            mViewCallback.triggerFail(id, CommonDefine.ERR_MSG_FILEPATH_NOFILEPATH, path);
        } else if (file == null) {
            mViewCallback.triggerFail(id, CommonDefine.ERR_MSG_FILEPATH_NOFOUND, path);
        } else if (!file.isFile()) {
            mViewCallback.triggerFail(id, CommonDefine.ERR_MSG_FILEPATH_NOTEMPORSAVED, path);
        } else {
            try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
                byte[] bytes = new byte[(int) file.length()];
                in.readFully(bytes);
                StringBuilder digest = new StringBuilder();
                for (byte b : MessageDigest.getInstance(digestAlgorithm).digest(bytes)) {
                    digest.append(String.format("%02x", b));
                }
                mViewCallback.triggerSuccess(id, json("size", bytes.length, "digest", digest.toString(),
                        "content", isReturnContent ? new String(bytes, "UTF-8") : null));
            } catch (Exception e) {
                mViewCallback.triggerFail(id, CommonDefine.ERR_MSG_FILEPATH_NOFOUND, e.toString());
            }
        }
    }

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
            mViewCallback.triggerFail(id, CommonDefine.ERR_MSG_UPLOAD, CommonDefine.ERR_JSON_FORMAT_FAIL);
        }
    }

    public void removeUploadTask(String id, int taskId) {
        if (UploadHandler.getInstance().stopTask(taskId, true)) {
            mViewCallback.triggerSuccess(id, (String) null);
        } else {
            mViewCallback.triggerFail(id, CommonDefine.ERR_MSG_REMOVEUPLOADTASK, "taskId:" + taskId);
        }
    }

    public void stopUploadTask(String id, int taskId) {
        if (UploadHandler.getInstance().stopTask(taskId, false)) {
            mViewCallback.triggerSuccess(id, (String) null);
        } else {
            mViewCallback.triggerFail(id, CommonDefine.ERR_MSG_STOPUPLOADTASK_NOTFOUND, "taskId:" + taskId);
        }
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
        File dir = new File(ApplicationIWOP.getContext().getFilesDir(), name);
        dir.mkdirs();
        return dir;
    }

    private static boolean isIn(File file, String dirName) {
        return file != null && dir(dirName).equals(file.getParentFile());
    }

    private static boolean delete(File file) {
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        return file.delete();
    }

    private static HttpUrl resolve(String url) {
        return HttpUrl.get(AppSettingManager.getInstance().getUrlInfo().baseURL_SERPARATOR).resolve(url);
    }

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

    public interface DownloadListener {
        void onDownloadSuccess(String id, String res);

        void onDownLoadFailed(String id, String errorCode, String errorDetails);

        void inDownloadProgress(String id, float progress, long total);
    }

    public class BundleManager {
        // zip 解压到 bundle 目录下的 bundleName 子目录(先清掉旧的)
        public void unBundleFile(String id, String path, String bundleName) {
            File zip = toFile(path);
            if (zip == null || !zip.isFile() || bundleName.isEmpty()) {
                mViewCallback.triggerFail(id, CommonDefine.ERR_MSG_UNBUNDLEFILE_OPEN, path);
                return;
            }
            File bundle = new File(dir("bundle"), bundleName);
            try (ZipFile zipFile = new ZipFile(zip)) {
                delete(bundle);
                for (ZipEntry entry : Collections.list(zipFile.entries())) {
                    File f = new File(bundle, entry.getName());
                    if (entry.getName().contains("..")) {
                        throw new IOException(entry.getName());
                    }
                    if (entry.isDirectory()) {
                        continue;
                    }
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
