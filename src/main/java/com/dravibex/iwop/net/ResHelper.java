/*
 * Builds a JSON object through chained put calls and turns it into a JSON request body with a
 * UTF-8 charset.
 */
package com.dravibex.iwop.net;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class ResHelper {
    private JSONObject mJson = new JSONObject();

    public static ResHelper create() {
        return new ResHelper();
    }

    public ResHelper put(String key, Object value) {
        try {
            mJson.put(key, value);
        } catch (JSONException e) {
            // Rethrown unchecked so calls can chain; JSONException comes from a null key or a NaN
            // or infinite number.
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    public RequestBody requestBody() {
        // Serializes the current contents on each call.
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), mJson.toString());
    }
}
