/*
 * Retrofit service for sign-in calls: a GET fetches an auth URL, POSTs send caller-built bodies to
 * the login and SMS code endpoints, another GET passes one query value, and the last two list
 * tenants and switch between them.
 */
package com.dravibex.iwop.net.api;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface LoginApi {
    @GET("auth/crssg/url")
    Call<ResponseBody> getAuthUrl();

    @POST("login")
    Call<ResponseBody> login2(@Body RequestBody body);

    @POST("login/wx/auth")
    Call<ResponseBody> loginAuthWX(@Body RequestBody body);

    @POST("login/wx")
    Call<ResponseBody> loginWX(@Body RequestBody body);

    @POST("login/sso")
    Call<ResponseBody> loginSSO(@Body RequestBody body);

    @POST("login/crssg")
    Call<ResponseBody> loginCrssg(@Body RequestBody body);

    @GET("ticket")
    Call<ResponseBody> getCookie(@Query("ticket") String ticket);

    @POST("sms/code")
    Call<ResponseBody> getVerification(@Body RequestBody body);

    @GET("tenants")
    Call<ResponseBody> getTenants();

    @POST("tenant/switch")
    Call<ResponseBody> changeTenants2(@Body RequestBody body);
}
