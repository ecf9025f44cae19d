/*
 * Pulls an error message or code out of a JSON error body. It tries candidate keys in order and
 * returns the first non-empty value. It returns null when the body is empty, is not JSON or has
 * none of the keys.
 */
package com.dravibex.iwop.handler;

import android.text.TextUtils;

import com.generallibrary.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.ResponseBody;
import retrofit2.Response;

public class ResponseHandler {

    public static String getErrorDescription(String errorBody) {
        // Example: {"error_description":"","message":"bad"} gives bad, because the empty first key
        // is skipped.
        return pick(errorBody, "error_description", "message", "msg");
    }

    public static String getErrorDescription(Response<ResponseBody> response) {
        ResponseBody body = response.errorBody();
        if (body == null) {
            return null;
        }
        try {
            // string() consumes the body, so it can be read only once per response.
            return getErrorDescription(body.string());
        } catch (IOException e) {
            Logger.i(1, "error body read failed:" + e);
            return null;
        }
    }

    public static String getErrorCode(String errorBody) {
        return pick(errorBody, "error", "code");
    }

    private static String pick(String body, String... keys) {
        if (TextUtils.isEmpty(body)) {
            return null;
        }
        try {
            JSONObject jo = new JSONObject(body);
            for (String key : keys) {
                // isNull keeps a JSON null from being returned as the text null, which optString
                // would give. A number such as 401 comes back as "401".
                if (!jo.isNull(key) && !TextUtils.isEmpty(jo.optString(key))) {
                    return jo.optString(key);
                }
            }
        } catch (JSONException e) {
            Logger.i(1, "error body not json:" + body);
        }
        return null;
    }
}
