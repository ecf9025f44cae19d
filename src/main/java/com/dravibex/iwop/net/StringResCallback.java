/*
 * Retrofit callback base that reads the whole body as text before dispatching it. A 2xx body goes
 * to onResponseString; otherwise the error body and status code go to onDataError, and a missing
 * body arrives as null.
 */
package com.dravibex.iwop.net;

import java.io.IOException;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class StringResCallback implements Callback<ResponseBody> {
    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        try {
            if (response.isSuccessful()) {
                onResponseString(call, response.body() == null ? null : response.body().string());
            } else {
                onDataError(call, response.code(), response.errorBody() == null ? null : response.errorBody().string());
            }
        } catch (IOException e) {
            // A failed body read is reported the same way as a network failure.
            onFailure(call, e);
        }
    }

    public abstract void onResponseString(Call<ResponseBody> call, String response);

    public abstract void onDataError(Call<ResponseBody> call, int error, String errorMsg);
}
