/*
 * Uploads files as a multipart form with byte-level progress and keeps a list of background upload
 * tasks. upload builds the body and wraps it so each write reports progress. It then enqueues the
 * call on the shared OkHttp client and posts every listener call to the main thread. addTask
 * starts an upload whose listener is a Task that records state, progress and result; getTasks
 * reports these as JSON, and stopTask and clearTasks cancel calls. The task map and id counter are
 * guarded by the singleton's monitor, which Task.finish also takes.
 */
package com.dravibex.iwop.general;

import android.os.Handler;
import android.os.Looper;

import com.dravibex.iwop.CommonDefine;
import com.generallibrary.okhttp.OkHttpUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

// 文件上传: 单次上传与后台上传任务队列(单例, 任务在 OkHttp 的线程池中运行, 不随页面关闭)
public class UploadHandler {
    private static UploadHandler sInstance;
    /**
     * Every listener call is posted through this handler, so listeners run on the main thread even
     * though OkHttp calls back on its own threads.
     */
    private final Handler mMain = new Handler(Looper.getMainLooper());
    /**
     * Insertion order is kept, so getTasks lists tasks oldest first.
     */
    private final Map<Integer, Task> mTasks = new LinkedHashMap<>();
    /**
     * Pre-incremented in addTask, so ids start at 1 and are never reused, even after a task is
     * removed.
     */
    private int mLastTaskId;

    public static synchronized UploadHandler getInstance() {
        if (sInstance == null) {
            sInstance = new UploadHandler();
        }
        return sInstance;
    }

    // 以 multipart 上传文件(会话 cookie 由共享的 OkHttpClient 带上), 回调都在主线程
    public Call upload(HttpUrl url, JSONObject form, List<File> files, String id, OnUploadListener l) {
        // Each form value is added as a text part through optString. Every file goes under the
        // same part name "file" with no content type.
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Iterator<String> keys = form.keys(); keys.hasNext(); ) {
            String key = keys.next();
            builder.addFormDataPart(key, form.optString(key));
        }
        for (File f : files) {
            builder.addFormDataPart("file", f.getName(), RequestBody.create(null, f));
        }
        RequestBody body = builder.build();
        // Forwards type and length to the real body and counts the bytes that pass through
        // writeTo.
        RequestBody counting = new RequestBody() {
            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public long contentLength() throws IOException {
                return body.contentLength();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                long total = contentLength();
                // A fresh counting sink is made on each writeTo, so a body written again starts
                // its count from zero.
                BufferedSink counted = Okio.buffer(new ForwardingSink(sink) {
                    long mDone;

                    @Override
                    public void write(Buffer source, long count) throws IOException {
                        super.write(source, count);
                        // Example: total 1000 with writes of 400 then 600 posts 0.4 and then 1.0.
                        float progress = (float) (mDone += count) / total;
                        mMain.post(() -> l.inProgress(id, progress, total));
                    }
                });
                body.writeTo(counted);
                // The Okio buffer holds bytes until flushed; without this the tail would not reach
                // the request and progress would stop short of 1.
                counted.flush();
            }
        };
        Call call = OkHttpUtils.getInstance().getOkHttpClient().newCall(new Request.Builder().url(url).post(counting).build());
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Also reached when the call is cancelled, so a stopped task gets a failure
                // callback too.
                mMain.post(() -> l.onUploadFailed(id, CommonDefine.ERR_MSG_UPLOAD, e.toString()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on the network thread, so the main thread only gets the
                // finished text.
                String res = response.body().string();
                mMain.post(() -> {
                    if (response.isSuccessful()) {
                        l.onUploadSuccess(id, res);
                    } else {
                        // The error tail is the constant followed by the status code, a space and
                        // the body text.
                        l.onUploadFailed(id, CommonDefine.ERR_MSG_UPLOAD, CommonDefine.ERR_UPLOAD_FAILED + response.code() + " " + res);
                    }
                });
            }
        });
        return call;
    }

    public synchronized int addTask(HttpUrl url, JSONObject form, List<File> files) {
        // The call is stored on the task before the task is put in the map. Because addTask holds
        // the lock, stopTask never sees a task without a call.
        Task task = new Task(++mLastTaskId, url.toString());
        task.mCall = upload(url, form, files, String.valueOf(task.mId), task);
        mTasks.put(task.mId, task);
        return task.mId;
    }

    public synchronized JSONArray getTasks(int[] taskIds) throws JSONException {
        JSONArray arr = new JSONArray();
        for (Task task : mTasks.values()) {
            // An empty id array asks for every task; otherwise only listed ids match, and unknown
            // ids are ignored.
            boolean asked = taskIds.length == 0;
            for (int taskId : taskIds) {
                asked |= taskId == task.mId;
            }
            if (asked) {
                // While mRes is null the res key is left out, since JSONObject.put with a null
                // value drops the key.
                arr.put(new JSONObject().put("taskId", task.mId).put("url", task.mUrl).put("state", task.mState)
                        .put("progress", task.mProgress).put("res", task.mRes));
            }
        }
        return arr;
    }

    // 停止(或移除)任务; 任务不存在, 或停止时已不在上传中, 返回 false
    public synchronized boolean stopTask(int taskId, boolean remove) {
        Task task = remove ? mTasks.remove(taskId) : mTasks.get(taskId);
        // With remove true, the task is dropped and cancelled whatever its state. Without it, only
        // a task still uploading can be stopped.
        if (task == null || !remove && !task.mState.equals("uploading")) {
            return false;
        }
        // The cancel and the state change happen under the lock. The failure callback from the
        // cancel then finds "stopped" in finish and leaves it.
        task.mCall.cancel();
        task.mState = "stopped";
        return true;
    }

    public synchronized void clearTasks() {
        for (Task task : mTasks.values()) {
            // Calls may still report back, but their tasks are no longer listed.
            task.mCall.cancel();
        }
        mTasks.clear();
    }

    /**
     * Each task is its own upload listener, so the callback id it is given is not needed to find
     * it.
     */
    private class Task implements OnUploadListener {
        final int mId;
        final String mUrl;
        String mState = "uploading";
        String mRes;
        float mProgress;
        Call mCall;

        Task(int id, String url) {
            mId = id;
            mUrl = url;
        }

        @Override
        public void onUploadSuccess(String callbackId, String savedKeyJSON) {
            finish("success", savedKeyJSON);
        }

        @Override
        public void onUploadFailed(String callbackId, String errorCode, String errorTail) {
            finish("failed", errorTail);
        }

        /**
         * The first result wins: only a task still uploading changes state, and any later callback
         * is ignored.
         */
        void finish(String state, String res) {
            synchronized (UploadHandler.this) {
                if (mState.equals("uploading")) {
                    mState = state;
                    mRes = res;
                }
            }
        }

        @Override
        public void inProgress(String id, float progress, long total) {
            mProgress = progress;
        }
    }

    /**
     * upload calls all three methods on the main thread.
     */
    public interface OnUploadListener {
        void onUploadSuccess(String callbackId, String savedKeyJSON);

        void onUploadFailed(String callbackId, String errorCode, String errorTail);

        void inProgress(String id, float progress, long total);
    }
}
