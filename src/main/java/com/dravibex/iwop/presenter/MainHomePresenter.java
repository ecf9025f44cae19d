package com.dravibex.iwop.presenter;

import android.content.Context;

import com.dravibex.iwop.models.AppsBean;
import com.dravibex.iwop.models.TenantBean;

import java.util.List;
import java.util.Map;

public class MainHomePresenter {
    private static final String ISSUE = "Home screen: tenant, apps, notice, opening an app";
    private MainHomeViewCallback mViewCallback;

    public MainHomePresenter(MainHomeViewCallback callback) {
        mViewCallback = callback;
    }

    public void getMethodList() {
        throw new UnsupportedOperationException(ISSUE);
    }

    public void getMethodListShake() {
        throw new UnsupportedOperationException(ISSUE);
    }

    public void getNotice() {
        throw new UnsupportedOperationException(ISSUE);
    }

    public void changeTenant(TenantBean tenantBean) {
        throw new UnsupportedOperationException(ISSUE);
    }

    public void checkAppVersion(AppsBean appsBean) {
        throw new UnsupportedOperationException(ISSUE);
    }

    public void checkApp(Context context, AppsBean appsBean) {
        throw new UnsupportedOperationException(ISSUE);
    }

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
