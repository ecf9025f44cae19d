/*
 * Holds one app entry parsed from a JSON object, with public fields filled in the constructor.
 */
package com.dravibex.iwop.models;

import org.json.JSONObject;

import java.io.Serializable;

public class AppsBean implements Serializable {
    public String mId;
    public String icon;
    public String name;
    public boolean mLocal;
    public String mRunMode;
    public String mVersion;
    public String url;
    public String mPackageUrl;
    public String mSsoUrl;
    public String mRequestRoot;

    /**
     * Missing keys give empty strings and a false local flag instead of an exception.
     */
    public AppsBean(JSONObject jb) {
        mId = jb.optString("id");
        name = jb.optString("name");
        icon = jb.optString("icon");
        url = jb.optString("url");
        mSsoUrl = jb.optString("ssoUrl");
        mRunMode = jb.optString("runMode");
        mVersion = jb.optString("version");
        mLocal = jb.optBoolean("local");
        mPackageUrl = jb.optString("packageUrl");
        mRequestRoot = jb.optString("requestRoot");
    }
}
