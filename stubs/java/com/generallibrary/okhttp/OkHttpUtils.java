// Stand-in for the generallibrary OkHttp holder: one shared client with an in-memory cookie jar.
package com.generallibrary.okhttp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

public class OkHttpUtils {
    private static OkHttpUtils sInstance;
    private final OkHttpClient mOkHttpClient;

    private OkHttpUtils() {
        mOkHttpClient = new OkHttpClient.Builder().cookieJar(new CookieJar() {
            private final Map<String, List<Cookie>> mStore = new HashMap<>();

            @Override
            public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                List<Cookie> list = mStore.get(url.host());
                if (list == null) {
                    list = new ArrayList<>();
                    mStore.put(url.host(), list);
                }
                for (Cookie c : cookies) {
                    list.removeIf(old -> old.name().equals(c.name()));
                    list.add(c);
                }
            }

            @Override
            public synchronized List<Cookie> loadForRequest(HttpUrl url) {
                List<Cookie> result = new ArrayList<>();
                List<Cookie> list = mStore.get(url.host());
                if (list != null) {
                    for (Cookie c : list) {
                        if (c.expiresAt() > System.currentTimeMillis()) result.add(c);
                    }
                }
                return result;
            }
        }).build();
    }

    public static synchronized OkHttpUtils getInstance() {
        if (sInstance == null) sInstance = new OkHttpUtils();
        return sInstance;
    }

    public OkHttpClient getOkHttpClient() {
        return mOkHttpClient;
    }
}
