/*
 * Turns a Retrofit response body into a JSONObject for subclasses and sends every other outcome to
 * onDataError. onFailure is left for subclasses to implement.
 */
package com.dravibex.iwop.net;

import org.json.JSONObject;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class ResponseCallback implements Callback<ResponseBody> {
    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        JSONObject jo;
        try {
            if (!response.isSuccessful()) {
                // A non-2xx response passes its HTTP code and raw error body text, or null when
                // there is no error body.
                onDataError(call, response.code(), response.errorBody() == null ? null : response.errorBody().string());
                return;
            }
            jo = new JSONObject(response.body().string());
        } catch (Exception e) {
            // A read or parse error passes the response code with the exception text, e.g. 200 for
            // a body that is not JSON.
            onDataError(call, response.code(), e.toString());
            return;
        }
        onResponseToJSON(call, jo);
    }

    public abstract void onResponseToJSON(Call<ResponseBody> call, JSONObject jo);

    public abstract void onDataError(Call<ResponseBody> call, int code, String errorMsg);
}
