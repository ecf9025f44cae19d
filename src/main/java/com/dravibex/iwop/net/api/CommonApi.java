/*
 * Generic GET against a caller-given URL, sending every map entry as a query parameter.
 */
package com.dravibex.iwop.net.api;

import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface CommonApi {
    @GET
    Call<ResponseBody> get(@Url String url, @QueryMap Map<String, Object> params);
}
