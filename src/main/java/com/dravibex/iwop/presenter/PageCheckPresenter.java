/*
 * Decides whether a web page URL belongs to one of the current tenant's apps, switches tenant, and
 * opens an app's single sign-on address, reporting to a PageCheckViewCallback. checkUrl first
 * matches against the app list cached in AppSettingManager. Only when that fails does it fetch
 * "apps" from the server, cache the list through saveApps and match again. checkoutTenant switches
 * tenant on the server, stores the new id locally, then reloads and caches that tenant's app list.
 * checkWeb takes an SSO address such as the one onUrlValidate reports.
 */
package com.dravibex.iwop.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.dravibex.iwop.general.AppSettingManager;
import com.dravibex.iwop.general.UserManager;
import com.dravibex.iwop.models.AppsBean;
import com.dravibex.iwop.net.ResHelper;
import com.dravibex.iwop.net.ResponseCallback;
import com.dravibex.iwop.net.RetrofitManager;
import com.dravibex.iwop.net.StatusCallback;
import com.dravibex.iwop.net.api.LoginApi;
import com.dravibex.iwop.utils.JsonArrayParser;
import com.generallibrary.utils.Logger;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;

public class PageCheckPresenter {
    /**
     * Set once by the constructor; instances come from create.
     */
    private PageCheckViewCallback mViewCallback;

    private PageCheckPresenter(PageCheckViewCallback callback) {
        mViewCallback = callback;
    }

    public static PageCheckPresenter create(PageCheckViewCallback callback) {
        return new PageCheckPresenter(callback);
    }

    public void checkUrl(Context context, final String url, long tenantId) {
        Logger.i(1, "checkUrl", url, tenantId);
        // A null url, or one HttpUrl.parse rejects (for instance one without an http or https
        // scheme), fails at once with the raw text. String.valueOf turns null into "null".
        final HttpUrl pageUrl = url == null ? null : HttpUrl.parse(url);
        if (pageUrl == null) {
            mViewCallback.onUrlCheckFailure(String.valueOf(url), "无效的地址");
            return;
        }
        // 缓存的应用列表中找不到时,从服务器重新获取再校验
        if (matchApp(pageUrl, AppSettingManager.getInstance().getAppList())) {
            // matchApp has already reported onUrlValidate, so nothing more is sent.
            return;
        }
        MainHomePresenter.get("apps", new HashMap<>()).enqueue(new ResponseCallback() {
            @Override
            public void onResponseToJSON(Call<ResponseBody> call, JSONObject jo) {
                // The fresh list is cached before matching, so the cache is refreshed even when no
                // app matches.
                if (!matchApp(pageUrl, saveApps(jo))) {
                    mViewCallback.onUrlCheckFailure(url, "当前租户没有此应用");
                }
            }

            @Override
            public void onDataError(Call<ResponseBody> call, int code, String errorMsg) {
                mViewCallback.onUrlCheckFailure(url, "获取应用列表失败," + code);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                mViewCallback.onUrlCheckFailure(url, "网络错误");
            }
        });
    }

    private boolean matchApp(HttpUrl pageUrl, List<AppsBean> apps) {
        for (int i = 0; apps != null && i < apps.size(); i++) {
            AppsBean app = apps.get(i);
            HttpUrl appUrl = app.url == null ? null : HttpUrl.parse(app.url);
            // 页面须位于应用入口所在目录之下
            if (appUrl != null && pageUrl.toString().startsWith(appUrl.resolve(".").toString())) {
                mViewCallback.onUrlValidate(pageUrl.toString(), app.mId, TextUtils.isEmpty(app.mSsoUrl) ? null : app.mSsoUrl);
                return true;
            }
        }
        return false;
    }

    /**
     * Parses the "data" array into AppsBean objects and stores them in AppSettingManager;
     * MainHomePresenter uses this method too.
     */
    static List<AppsBean> saveApps(JSONObject jo) {
        List<AppsBean> list = new JsonArrayParser<AppsBean>().parasToObjects(jo.optJSONArray("data"), AppsBean::new);
        AppSettingManager.getInstance().saveApps(list);
        return list;
    }

    /**
     * Reports onTenantChecked(false, false) when the switch fails, (true, false) when the switch
     * worked but the app list did not load, and (true, true) when both steps worked.
     */
    public void checkoutTenant(final long tenantId) {
        RetrofitManager.getInstance().createReq(LoginApi.class)
                .changeTenants2(ResHelper.create().put("tenantId", tenantId).requestBody()).enqueue(new StatusCallback() {
            @Override
            public void onResponseStatus200(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The local tenant id changes as soon as the server accepts, before the app list
                // is requested, so it stays switched even if that list fails to load.
                UserManager.getInstance().update().tenantId(tenantId).apply();
                MainHomePresenter.get("apps", new HashMap<>()).enqueue(new ResponseCallback() {
                    @Override
                    public void onResponseToJSON(Call<ResponseBody> call, JSONObject jo) {
                        saveApps(jo);
                        mViewCallback.onTenantChecked(true, true);
                    }

                    @Override
                    public void onDataError(Call<ResponseBody> call, int code, String errorMsg) {
                        mViewCallback.onTenantChecked(true, false);
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        mViewCallback.onTenantChecked(true, false);
                    }
                });
            }

            @Override
            public void onResponseError(Call<ResponseBody> call, int status, Response<ResponseBody> response) {
                mViewCallback.onTenantChecked(false, false);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                mViewCallback.onTenantChecked(false, false);
            }
        });
    }

    public void checkWeb(String ssoUrl) {
        // With no SSO address there is nothing to open, so success is reported at once.
        if (TextUtils.isEmpty(ssoUrl)) {
            mViewCallback.onWebCheckSuccess();
            return;
        }
        // 以会话 Cookie 访问应用的单点登录地址,应用的 Cookie 随之存入 Cookie 库
        MainHomePresenter.get(ssoUrl, new HashMap<>()).enqueue(new StatusCallback() {
            @Override
            public void onResponseStatus200(Call<ResponseBody> call, Response<ResponseBody> response) {
                mViewCallback.onWebCheckSuccess();
            }

            @Override
            public void onResponseError(Call<ResponseBody> call, int status, Response<ResponseBody> response) {
                // Any non-200 status counts as failure.
                mViewCallback.onWebCheckFailed();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                mViewCallback.onWebCheckFailed();
            }
        });
    }

    public interface PageCheckViewCallback {
        void onTenantChecked(boolean isSuccess, boolean isGetApps);

        void onWebCheckSuccess();

        void onWebCheckFailed();

        void onUrlValidate(String url, String appId, String ssoUrl);

        void onUrlCheckFailure(String url, String msg);
    }
}
