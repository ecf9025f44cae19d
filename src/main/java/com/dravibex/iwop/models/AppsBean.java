package com.dravibex.iwop.models;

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
}
