/*
 * Routes the result of a started screen back to the callback id waiting for it. Callers register
 * an id per request code with expect, while scan ids go in the callbackIdScan field. result looks
 * the id up, removes it and calls exactly one PageResultCallback method chosen from the request
 * code and the result.
 */
package com.dravibex.iwop.handler;

import android.app.Activity;
import android.content.Intent;
import android.util.SparseArray;

import com.bilibili.boxing.Boxing;
import com.bilibili.boxing.model.entity.BaseMedia;
import com.dravibex.iwop.Camera.CameraActivity;
import com.dravibex.iwop.activity.SignUpActivity;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class PageActivityResultHandler {
    public static final int REQUEST_SCAN = 3001, REQUEST_BOXING = 3004, REQUEST_BOXING_COMPRESS = 3005, REQUEST_PREVIEW = 3006;
    /**
     * Static, so ids outlive any one instance. Each request code holds one id, and a second expect
     * replaces the first.
     */
    private static final SparseArray<String> sIds = new SparseArray<>();
    public String callbackIdScan;

    public static PageActivityResultHandler create() {
        return new PageActivityResultHandler();
    }

    public static void expect(int requestCode, String callbackId) {
        sIds.put(requestCode, callbackId);
    }

    public void result(int requestCode, int resultCode, Intent data, PageResultCallback cb) {
        String id = requestCode == REQUEST_SCAN ? callbackIdScan : sIds.get(requestCode);
        // Removed before dispatch so one registration answers one result; a repeated result with
        // no new expect is ignored.
        sIds.remove(requestCode);
        if (id == null) {
            return;
        }
        // Checked before the result code, so a preview ends the same way whether or not it
        // returned OK.
        if (requestCode == REQUEST_PREVIEW) {
            cb.onPreviewEnd(id);
        } else if (resultCode != Activity.RESULT_OK || data == null) {
            cb.onCancel(id);
        } else if (requestCode == REQUEST_SCAN) {
            // The extra is quoted as a JSON string literal, e.g. abc becomes "abc" with the
            // quotes.
            cb.onScanCodeResult(id, JSONObject.quote(data.getStringExtra("result")));
        } else if (requestCode == SignUpActivity.REQUEST_CODE) {
            cb.onSignUpResult(id, JSONObject.quote(data.getStringExtra("result")));
        } else if (requestCode == CameraActivity.REQUEST_CODE) {
            cb.onCameraTaken(id, Boxing.getResult(data));
        } else {
            // Any other code, REQUEST_BOXING included, is a media pick; only
            // REQUEST_BOXING_COMPRESS sets the compress flag. Example: expect(3005, "c1") followed
            // by an OK result gives onMediaSelected("c1", list, true).
            cb.onMediaSelected(id, Boxing.getResult(data), requestCode == REQUEST_BOXING_COMPRESS);
        }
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
