package com.dravibex.iwop.presenter;

import android.content.Context;

public class PageCheckPresenter {
    private static final String ISSUE = "Web-app screen and its JavaScript bridge";
    private PageCheckViewCallback mViewCallback;

    private PageCheckPresenter(PageCheckViewCallback callback) {
        mViewCallback = callback;
    }

    public static PageCheckPresenter create(PageCheckViewCallback callback) {
        return new PageCheckPresenter(callback);
    }

    public void checkUrl(Context context, String url, long tenantId) {
        throw new UnsupportedOperationException(ISSUE);
    }

    public void checkoutTenant(long tenantId) {
        throw new UnsupportedOperationException(ISSUE);
    }

    public void checkWeb(String ssoUrl) {
        throw new UnsupportedOperationException(ISSUE);
    }

    public interface PageCheckViewCallback {
        void onTenantChecked(boolean isSuccess, boolean isGetApps);

        void onWebCheckSuccess();

        void onWebCheckFailed();

        void onUrlValidate(String url, String appId, String ssoUrl);

        void onUrlCheckFailure(String url, String msg);
    }
}
