/*
 * Stores app-wide settings for the logged-in session: the current app id, cookies, notice and
 * log-upload times and a notify-dot flag go into one named SPUtils store, while the tenant list
 * and app lists are serialized through SerializationSpUtils. App lists are keyed by tenant id. The
 * overload without a tenant id, and saveApps, take that id from UserManager's current user, so a
 * save and a later read meet only while that id is unchanged. URL settings live in a lazily built
 * UrlBean, which updateUrls rebuilds and passes on to RetrofitManager. getValidUrlMain and
 * getCurrentAppBean combine the cached app list with the current app id.
 */
package com.dravibex.iwop.general;

import android.content.Context;
import android.text.TextUtils;

import com.generallibrary.utils.Logger;
import com.dravibex.iwop.ApplicationIWOP;
import com.dravibex.iwop.models.AppsBean;
import com.dravibex.iwop.models.TenantBean;
import com.dravibex.iwop.models.UrlBean;
import com.dravibex.iwop.net.RetrofitManager;
import com.dravibex.iwop.utils.SPUtils;
import com.dravibex.iwop.utils.SerializationSpUtils;

import java.util.ArrayList;
import java.util.List;

public class AppSettingManager {
    private static final String SP_IWOP_SETTING = "iwop_setting_manager";
    private static final String KEY_COOKIE = "cookie";
    private static final String KEY_TENANT_LIST = "tenant_list";
    private static final String SER_USER = "login_user";
    private static final String SER_APPS = "iwop_apps";
    private static final String KEY_NOTICE_TIME = "notice_time";
    private static final String KEY_LOG_UPLOAD_TIME = "log_upload_time";
    private static final String KEY_HAS_NOTIFY_DOT_SHOWN = "has_notify_dot_shown";

    /**
     * In-memory copy of the current app id, saved in the store under key "app"; null means it has
     * not been read yet.
     */
    private String mCurrentApp;

    /**
     * volatile, so the double-checked locking in getInstance never hands another thread a
     * half-built instance.
     */
    private static volatile AppSettingManager mInstance;

    public static AppSettingManager getInstance() {
        if (mInstance == null) {
            synchronized (AppSettingManager.class) {
                if (mInstance == null) {
                    mInstance = new AppSettingManager();
                }
            }
        }
        return mInstance;
    }

    private AppSettingManager() {
    }

    /**
     * Built when the constructor runs, so the context from ApplicationIWOP must be reachable by
     * the first getInstance() call.
     */
    private SPUtils mSp = new SPUtils(ApplicationIWOP.getContext(), SP_IWOP_SETTING);

    private UrlBean mUrlBean;


    /**
     * initUrl runs only when the bean is first built here; later changes to the URL sources take
     * effect only through updateUrls.
     */
    public UrlBean getUrlInfo() {
        if (mUrlBean == null) {
            mUrlBean = new UrlBean();
            mUrlBean.initUrl();
        }
        return mUrlBean;
    }

    /**
     * Re-runs initUrl even when the bean already exists, then gives baseURL_SERPARATOR to
     * RetrofitManager so network calls use the refreshed address.
     */
    public void updateUrls() {
        if (mUrlBean == null) {
            mUrlBean = new UrlBean();
        }
        mUrlBean.initUrl();
        Logger.i(1, "urlbean:" + mUrlBean.toString());
        RetrofitManager.getInstance().updateUrl(mUrlBean.baseURL_SERPARATOR);
    }

    public void setCurrentApp(String appId) {
        mCurrentApp = appId;
        mSp.put("app", appId);
    }

    /**
     * If nothing was saved, the cache stays null, so every call re-reads the store until
     * setCurrentApp is called.
     */
    public String getCurrentAppId() {
        if (mCurrentApp == null) {
            mCurrentApp = mSp.getString("app", null);
        }
        return mCurrentApp;
    }

    public void saveTenantList(List<TenantBean> list) {
        SerializationSpUtils.serializationWithSP(list, SER_USER, KEY_TENANT_LIST);
    }

    /**
     * Returns the raw deserialized list with an unchecked cast; its element types are not checked
     * here.
     */
    public List<?> getTenantList(Context context) {
        return (List) SerializationSpUtils.deserializationWithSP(context, SER_USER, KEY_TENANT_LIST);
    }

    /**
     * When no user is stored, getUser returns a new UserBean, so that bean's default tenant id is
     * used as the key. A stored [AppsBean a, "x"] yields [a]; a missing or empty list yields null,
     * not an empty list.
     */
    public List<AppsBean> getAppList() {
        String tenantId = String.valueOf(UserManager.getInstance().getUser().mTenantId);
        List<?> objects = (List<?>) SerializationSpUtils.deserializationWithSP(ApplicationIWOP.getContext(), SER_APPS, tenantId);
        if (objects == null || objects.isEmpty()) {
            return null;
        }
        List<AppsBean> result = new ArrayList<>();
        for (Object temp : objects) {
            if (temp instanceof AppsBean) {
                result.add(((AppsBean) temp));
            }
        }
        return result;
    }

    /**
     * Same filtering as getAppList(), but with an explicit tenant id, so the apps cached for any
     * tenant can be read.
     */
    public List<AppsBean> getAppList(int tenantId) {
        List<?> objects = (List<?>) SerializationSpUtils.deserializationWithSP(ApplicationIWOP.getContext(), SER_APPS, String.valueOf(tenantId));
        if (objects == null || objects.isEmpty()) {
            return null;
        }
        List<AppsBean> result = new ArrayList<>();
        for (Object temp : objects) {
            if (temp instanceof AppsBean) {
                result.add(((AppsBean) temp));
            }
        }
        return result;
    }

    public void saveApps(List<AppsBean> list) {
        String tenantId = String.valueOf(UserManager.getInstance().getUser().mTenantId);
        SerializationSpUtils.serializationWithSP(list, SER_APPS, tenantId);
    }

    /**
     * Passes only the store name and no tenant key, unlike saveApps and getAppList.
     */
    public void clearApps() {
        SerializationSpUtils.clear(SER_APPS);
    }

    /**
     * Example: current id "a1" with a matching entry whose mRequestRoot is "r" returns "r". A
     * match with an empty root, or no match at all, falls back to baseURL. A missing app list
     * returns null, not baseURL.
     */
    public String getValidUrlMain() {
        List<AppsBean> appList = getAppList();
        if (appList == null) {
            return null;
        }
        String ret = null;
        for (AppsBean appsBean : appList) {
            if (appsBean == null) {
                continue;
            }
            // getCurrentAppId is called on each pass, but it reads the store at most until a value
            // is cached.
            if (TextUtils.equals(appsBean.mId, getCurrentAppId()) && !TextUtils.isEmpty(appsBean.mRequestRoot)) {
                ret = appsBean.mRequestRoot;
                break;
            }
        }
        if (TextUtils.isEmpty(ret)) {
            ret = getUrlInfo().baseURL;
        }
        return ret;
    }

    public String getCurrentApp() {
        return getCurrentAppId();
    }

    /**
     * Returns the first entry whose id matches, skipping null entries; it returns null when there
     * is no list or no match.
     */
    public AppsBean getCurrentAppBean() {
        List<AppsBean> appList = getAppList();
        if (appList == null) {
            return null;
        }
        for (AppsBean appsBean : appList) {
            if (appsBean == null) {
                continue;
            }
            if (TextUtils.equals(appsBean.mId, getCurrentAppId())) {
                return appsBean;
            }
        }
        return null;
    }

    public void saveCookie(List<String> cookie) {
        mSp.put(KEY_COOKIE, cookie);
    }

    public List<String> getCookie() {
        // An empty list is the default when no cookie has been saved.
        return mSp.getList(KEY_COOKIE, new ArrayList<>());
    }

    public void saveUpdateNoticeTime(long saveTime) {
        mSp.put(KEY_NOTICE_TIME, saveTime);
    }

    public long getLastUpdateNoticeTime() {
        // -1 means no notice time has been saved.
        return mSp.getLong(KEY_NOTICE_TIME, -1);
    }

    public void saveLogUpTime(long saveTime) {
        mSp.put(KEY_LOG_UPLOAD_TIME, saveTime);
    }

    public long getLastLogUpTime() {
        // -1 means no upload time has been saved.
        return mSp.getLong(KEY_LOG_UPLOAD_TIME, -1);
    }

    public boolean hasNotifyDotShown() {
        // false until setNotifyDotShow(true) is stored.
        return mSp.getBoolean(KEY_HAS_NOTIFY_DOT_SHOWN, false);
    }

    public void setNotifyDotShow(boolean isShow) {
        mSp.put(KEY_HAS_NOTIFY_DOT_SHOWN, isShow);
    }
}
