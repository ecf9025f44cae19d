/*
 * Sends the locally saved log lines to the log service at most about once a day. checkLog compares
 * the current time with the stored time of the last successful upload. upLogToSLS reads each JSON
 * line of LogCreator's file into one log group, deletes the file and posts the group
 * asynchronously. The upload time is saved only on success.
 */
package com.dravibex.iwop.handler;

import com.aliyun.sls.android.sdk.LogException;
import com.aliyun.sls.android.sdk.core.callback.CompletedCallback;
import com.aliyun.sls.android.sdk.model.Log;
import com.aliyun.sls.android.sdk.model.LogGroup;
import com.aliyun.sls.android.sdk.request.PostLogRequest;
import com.aliyun.sls.android.sdk.result.PostLogResult;
import com.dravibex.iwop.ApplicationIWOP;
import com.dravibex.iwop.general.AppSettingManager;
import com.generallibrary.utils.Logger;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Iterator;

public class LogManager {
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long UPLOAD_INTERVAL = 24 * 60 * 60 * 1000L;
    private static LogManager mInstance;

    public static synchronized LogManager getInstance() {
        if (mInstance == null) {
            mInstance = new LogManager();
        }
        return mInstance;
    }

    public void checkLog() {
        // Example: a last upload at 1,000 and a current time of 86,401,000 differ by exactly the
        // interval, so the upload runs.
        if (System.currentTimeMillis() - AppSettingManager.getInstance().getLastLogUpTime() >= UPLOAD_INTERVAL) {
            upLogToSLS();
        }
    }

    public void upLogToSLS() {
        File file = LogCreator.getLogFile();
        LogGroup group = new LogGroup("iwop", "android");
        int count = 0;
        // This is the same lock as LogCreator.save, so no line can be appended between reading the
        // file and deleting it.
        synchronized (LogCreator.class) {
            try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    JSONObject jo = new JSONObject(line);
                    Log log = new Log();
                    // Every key of the JSON line becomes a text field of the log entry.
                    for (Iterator<String> it = jo.keys(); it.hasNext(); ) {
                        String key = it.next();
                        log.PutContent(key, jo.optString(key));
                    }
                    group.PutLog(log);
                    count++;
                }
            } catch (Exception e) {
                // A missing file or a line that is not JSON ends the read. Lines already collected
                // are still posted.
                Logger.i(1, "log read failed:" + e);
            }
            // The file is deleted after the read in every case, so the same lines are never posted
            // twice.
            file.delete();
        }
        // When nothing was read, no request is sent and the upload time is not saved, so the next
        // checkLog tries again.
        if (count == 0) {
            return;
        }
        PostLogRequest request = new PostLogRequest("iwop", "app_log", group);
        ApplicationIWOP.getInstance().getSLSClient().asyncPostLog(request, new CompletedCallback<PostLogRequest, PostLogResult>() {
            @Override
            public void onSuccess(PostLogRequest request, PostLogResult result) {
                // The time is saved only here. After a failure the old time stays, so the next
                // checkLog retries with only the lines written since.
                AppSettingManager.getInstance().saveLogUpTime(System.currentTimeMillis());
            }

            @Override
            public void onFailure(PostLogRequest request, LogException exception) {
                Logger.i(1, "log upload failed:" + exception);
            }
        });
    }
}
