/*
 * Retrofit callback base that splits finished responses by status: 2xx goes to
 * onResponseStatus200, anything else goes to onResponseError with the code, and network failures
 * still reach the inherited onFailure.
 */
package com.dravibex.iwop.net;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class StatusCallback implements Callback<ResponseBody> {
    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        if (response.isSuccessful()) {
            onResponseStatus200(call, response);
        } else {
            onResponseError(call, response.code(), response);
        }
    }

    public abstract void onResponseStatus200(Call<ResponseBody> call, Response<ResponseBody> response);

    public abstract void onResponseError(Call<ResponseBody> call, int status, Response<ResponseBody> response);
}
