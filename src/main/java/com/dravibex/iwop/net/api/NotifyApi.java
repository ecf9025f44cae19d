/*
 * Retrofit service for notifications: it lists groups, fetches one group's list with group and
 * lastId as query parameters, and marks one or all items read using caller-built bodies.
 */
package com.dravibex.iwop.net.api;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface NotifyApi {
    @GET("notify/groups")
    Call<ResponseBody> getGroups();

    @GET("notify/list")
    Call<ResponseBody> getList(@Query("group") int group, @Query("lastId") String lastId);

    @POST("notify/read")
    Call<ResponseBody> setRead(@Body RequestBody body);

    @POST("notify/readAll")
    Call<ResponseBody> setAllRead(@Body RequestBody body);
}
