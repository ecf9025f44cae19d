/*
 * Drives the home screen: loads the tenant's app list and the notice, switches tenant, downloads
 * app packages and asks the server how to launch an app. Results go to a MainHomeViewCallback,
 * except notice errors, which are only logged. All requests are asynchronous Retrofit calls
 * through CommonApi or LoginApi. The static get helper is shared with PageCheckPresenter, and app
 * lists are cached through PageCheckPresenter.saveApps so both presenters see the same list.
 * mDownloading is the only state kept between calls; it stops the same app package from being
 * fetched twice at once.
 */
package com.dravibex.iwop.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.dravibex.iwop.general.UserManager;
import com.dravibex.iwop.handler.ResponseHandler;
import com.dravibex.iwop.models.AppsBean;
import com.dravibex.iwop.models.TenantBean;
import com.dravibex.iwop.net.ResHelper;
import com.dravibex.iwop.net.ResponseCallback;
import com.dravibex.iwop.net.RetrofitManager;
import com.dravibex.iwop.net.StatusCallback;
import com.dravibex.iwop.net.api.CommonApi;
import com.dravibex.iwop.net.api.LoginApi;
import com.dravibex.iwop.utils.CommonUtils;
import com.generallibrary.utils.Logger;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;

public class MainHomePresenter {
    /**
     * The view that receives every result; set once in the constructor.
     */
    private MainHomeViewCallback mViewCallback;
    /**
     * Ids of apps whose package download is in flight. An id is added in checkAppVersion and
     * removed when that download succeeds, gets an error status or fails.
     */
    private final Set<String> mDownloading = new HashSet<>();

    public MainHomePresenter(MainHomeViewCallback callback) {
        mViewCallback = callback;
    }

    // A GET through CommonApi; a relative url is taken against the server's base URL.
    static Call<ResponseBody> get(String url, Map<String, Object> params) {
        return RetrofitManager.getInstance().createReq(CommonApi.class).get(url, params);
    }

    /**
     * The parsed list is stored in AppSettingManager before onDataGet, so every successful load
     * also refreshes the cached list that PageCheckPresenter.checkUrl matches against.
     */
    public void getMethodList() {
        get("apps", new HashMap<>()).enqueue(new ResponseCallback() {
            @Override
            public void onResponseToJSON(Call<ResponseBody> call, JSONObject jo) {
                mViewCallback.onDataGet(PageCheckPresenter.saveApps(jo));
            }

            @Override
            public void onDataError(Call<ResponseBody> call, int code, String errorMsg) {
                String msg = ResponseHandler.getErrorDescription(errorMsg);
                // When ResponseHandler has no description for the error, a fixed text followed by
                // the numeric code is shown instead.
                mViewCallback.onDataFaile(msg == null ? "获取应用失败:" + code : msg);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Logger.i(1, "apps offline:" + t);
                mViewCallback.onOffline();
            }
        });
    }

    /**
     * Checks the session first and fetches the list only after a 200. An offline handshake goes to
     * onOffline. Any other failure goes to onSessionCheckFailed, including 401 and 403, which also
     * post the EventBus message.
     */
    public void getMethodListShake() {
        HandShakeHandler.getInstance().handShakeWithLogin(new HandShakeHandler.shakeResultCallback2() {
            @Override
            protected void onSuccess() {
                getMethodList();
            }

            @Override
            protected void onOffLine() {
                mViewCallback.onOffline();
            }

            @Override
            protected void onSessionFailed() {
                mViewCallback.onSessionCheckFailed();
            }
        });
    }

    public void getNotice() {
        get("notice", new HashMap<>()).enqueue(new ResponseCallback() {
            @Override
            public void onResponseToJSON(Call<ResponseBody> call, JSONObject jo) {
                // An empty or missing title is passed as null; content is passed as optString
                // gives it, "" when absent.
                String title = jo.optString("title");
                mViewCallback.onNoticeGet(TextUtils.isEmpty(title) ? null : title, jo.optString("content"));
            }

            @Override
            public void onDataError(Call<ResponseBody> call, int code, String errorMsg) {
                // Notice failures only reach the log; the view is not told.
                Logger.i(1, "notice error:" + code);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Logger.i(1, "notice failed:" + t);
            }
        });
    }

    /**
     * On a 200 the stored tenant id is updated before the view hears of it, so code reading
     * UserManager afterwards sees the new tenant. A transport failure reports code -5 with a fixed
     * text.
     */
    public void changeTenant(final TenantBean tenantBean) {
        RetrofitManager.getInstance().createReq(LoginApi.class)
                .changeTenants2(ResHelper.create().put("tenantId", tenantBean.id).requestBody())
                .enqueue(new StatusCallback() {
                    @Override
                    public void onResponseStatus200(Call<ResponseBody> call, Response<ResponseBody> response) {
                        UserManager.getInstance().update().tenantId(tenantBean.id).apply();
                        mViewCallback.onTenantChanged(tenantBean.name);
                    }

                    @Override
                    public void onResponseError(Call<ResponseBody> call, int status, Response<ResponseBody> response) {
                        mViewCallback.onTenantChangeFailed(status, ResponseHandler.getErrorDescription(response));
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        mViewCallback.onTenantChangeFailed(-5, "网络错误");
                    }
                });
    }

    /**
     * The download goes ahead only when CommonUtils.checkVersionName returns -1 for this id and
     * version and no download for the same id is running.
     */
    public void checkAppVersion(final AppsBean appsBean) {
        final String appId = appsBean.mId;
        // Because || short-circuits, the id is reserved in mDownloading only after the version
        // check has passed; add returning false means a download for it is already running.
        if (CommonUtils.checkVersionName(appId, appsBean.mVersion) != -1 || !mDownloading.add(appId)) {
            return;
        }
        mViewCallback.onAppDownloadStart(appId);
        get(appsBean.mPackageUrl, new HashMap<>()).enqueue(new StatusCallback() {
            @Override
            public void onResponseStatus200(Call<ResponseBody> call, Response<ResponseBody> response) {
                File file = PagePresenter.toFile("iwop://temp/" + appId + ".zip");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(response.body().bytes());
                } catch (IOException e) {
                    // A write error reuses onFailure, so the id is released, the view gets the
                    // error and the new version is not recorded.
                    onFailure(call, e);
                    return;
                }
                mDownloading.remove(appId);
                // The version is stored only after the file is fully written.
                CommonUtils.saveVersionName(appId, appsBean.mVersion);
                mViewCallback.onAppDownloaded(appId, appsBean.mVersion);
            }

            @Override
            public void onResponseError(Call<ResponseBody> call, int status, Response<ResponseBody> response) {
                mDownloading.remove(appId);
                mViewCallback.onAppDownloadError(appId, "下载失败:" + status);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                mDownloading.remove(appId);
                mViewCallback.onAppDownloadError(appId, t.toString());
            }
        });
    }

    /**
     * Sends app/auth with id=mId. The reply is routed by the app's run mode: "standalone" apps get
     * the reply's fields, and all other modes need a non-empty "url".
     */
    public void checkApp(Context context, final AppsBean appsBean) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", appsBean.mId);
        get("app/auth", params).enqueue(new ResponseCallback() {
            @Override
            public void onResponseToJSON(Call<ResponseBody> call, JSONObject jo) {
                if ("standalone".equals(appsBean.mRunMode)) {
                    Map<String, String> fieldMap = new HashMap<>();
                    JSONObject fields = jo.optJSONObject("fields");
                    // The iterator is null when "fields" is absent, so the loop never runs and the
                    // map stays empty; every value is read as a string.
                    for (Iterator<String> it = fields == null ? null : fields.keys(); it != null && it.hasNext(); ) {
                        String key = it.next();
                        fieldMap.put(key, fields.optString(key));
                    }
                    mViewCallback.onStandAloneAppGo(appsBean, fieldMap);
                } else if (TextUtils.isEmpty(jo.optString("url"))) {
                    mViewCallback.onNormalAppGoFail(appsBean, "应用地址无效");
                } else {
                    mViewCallback.onNormalAppGo(appsBean, jo.optString("url"));
                }
            }

            @Override
            public void onDataError(Call<ResponseBody> call, int code, String errorMsg) {
                String msg = ResponseHandler.getErrorDescription(errorMsg);
                // Same fallback rule as getMethodList: a fixed text plus the code when no
                // description is found.
                mViewCallback.onAppQueryFailed(msg == null ? "应用认证失败:" + code : msg);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                mViewCallback.onAppQueryFailed("网络错误,请稍后重试");
            }
        });
    }

    /**
     * The view side of this presenter; each method receives the result of one of the requests
     * above.
     */
    public interface MainHomeViewCallback {
        void onDataGet(List<AppsBean> list);

        void onDataFaile(String msg);

        void onNetConnected();

        void onOffline();

        void onSessionCheckFailed();

        void onReLogin(String tenantName);

        void onAppDownloadStart(String appId);

        void onAppDownloadError(String appId, String msg);

        void onAppDownloaded(String appId, String version);

        void onAppQueryFailed(String msg);

        void onStandAloneAppGo(AppsBean appsBean, Map<String, String> fieldMap);

        void onNormalAppGo(AppsBean appsBean, String url);

        void onNormalAppGoFail(AppsBean appsBean, String msg);

        void onNoticeGet(String title, String content);

        void onTenantChanged(String name);

        void onTenantChangeFailed(int code, String status);
    }
}
