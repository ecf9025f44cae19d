/*
 * Chooses the base page URL when initUrl runs; both fields stay null until then.
 */
package com.dravibex.iwop.models;

import android.text.TextUtils;

import com.dravibex.iwop.CommonDefine;
import com.dravibex.iwop.utils.CommonUtils;

public class UrlBean {
    public String baseURL;
    public String baseURL_SERPARATOR;

    public void initUrl() {
        CommonUtils.GlobalPreference pref = CommonUtils.getGlobalPreference();
        // A private cloud address is used only when that mode is on and the address is non-empty,
        // with https or http from the setting. The second field is the same URL with a trailing
        // slash.
        if (pref.isPrivateCloud && !TextUtils.isEmpty(pref.privateCloudAddress)) {
            baseURL = (pref.isHttps ? "https://" : "http://") + pref.privateCloudAddress;
        } else {
            baseURL = CommonDefine.BASE_PAGE_URL;
        }
        baseURL_SERPARATOR = baseURL + "/";
    }

    @Override
    public String toString() {
        return "UrlBean{baseURL='" + baseURL + "'}";
    }
}
