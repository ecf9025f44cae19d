/*
 * Keeps one Retrofit instance built on the shared OkHttp client, with its base URL read from app
 * settings on first use and replaceable later through updateUrl. API interfaces are created from
 * it, and response cookies can be copied into that client's cookie jar.
 */
package com.dravibex.iwop.net;

import android.os.Handler;
import android.os.Looper;

import com.dravibex.iwop.general.AppSettingManager;
import com.generallibrary.okhttp.OkHttpUtils;

import okhttp3.Cookie;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import retrofit2.Retrofit;

public class RetrofitManager {
    private static RetrofitManager mInstance;
    private Retrofit mRetrofit;

    public static synchronized RetrofitManager getInstance() {
        if (mInstance == null) {
            mInstance = new RetrofitManager();
            mInstance.updateUrl(AppSettingManager.getInstance().getUrlInfo().baseURL_SERPARATOR);
        }
        return mInstance;
    }

    public void updateUrl(String baseUrl) {
        Handler handler = new Handler(Looper.getMainLooper());
        mRetrofit = new Retrofit.Builder().baseUrl(baseUrl)
                .client(OkHttpUtils.getInstance().getOkHttpClient())
                .callbackExecutor(handler::post)
                .build();
    }

    public <T> T createReq(Class<T> service) {
        return mRetrofit.create(service);
    }

    public void syncCookieToHttpUtils(HttpUrl url, Headers headers) {
        OkHttpUtils.getInstance().getOkHttpClient().cookieJar().saveFromResponse(url, Cookie.parseAll(url, headers));
    }
}
