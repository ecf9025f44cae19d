/*
 * Keeps one lazily loaded global preference object, stored by Java serialization in the
 * iwop_global store, plus per-app version strings in iwop_app_versions and a phone number format
 * check. Callers change fields on the instance returned by getGlobalPreference and then call
 * saveGlobalPreference to store it.
 */
package com.dravibex.iwop.utils;

import android.text.TextUtils;

import com.dravibex.iwop.ApplicationIWOP;

import java.io.Serializable;

public class CommonUtils {
    private static final String SP_GLOBAL = "iwop_global";
    private static final String SP_VERSIONS = "iwop_app_versions";
    private static GlobalPreference mGlobalPreference;

    public static class GlobalPreference implements Serializable {
        public boolean isPrivateCloud;
        public String privateCloudAddress;
        public boolean isHttps = true;
    }

    public static GlobalPreference getGlobalPreference() {
        if (mGlobalPreference == null) {
            mGlobalPreference = (GlobalPreference) SerializationSpUtils.deserializationWithSP(ApplicationIWOP.getContext(), SP_GLOBAL);
        }
        // When nothing is stored or reading fails, defaults are used with isHttps true; the cached
        // instance is shared, so every caller sees changes to it.
        if (mGlobalPreference == null) {
            mGlobalPreference = new GlobalPreference();
        }
        return mGlobalPreference;
    }

    public static void saveGlobalPreference() {
        SerializationSpUtils.serializationWithSP(getGlobalPreference(), SP_GLOBAL);
    }

    public static boolean isPhoneNumber(String phone) {
        // matches() needs the whole string to fit, so only exactly 11 digits starting with 1 pass,
        // such as 13800000000.
        return phone != null && phone.matches("1\\d{10}");
    }

    public static int checkVersionName(String appId, String version) {
        // Returns 0 when the stored version equals the given one, including when both are null,
        // and -1 otherwise.
        return TextUtils.equals(getVersionName(appId), version) ? 0 : -1;
    }

    public static String getVersionName(String appId) {
        return new SPUtils(ApplicationIWOP.getContext(), SP_VERSIONS).getString(appId, null);
    }

    public static void saveVersionName(String appId, String version) {
        new SPUtils(ApplicationIWOP.getContext(), SP_VERSIONS).put(appId, version);
    }
}
