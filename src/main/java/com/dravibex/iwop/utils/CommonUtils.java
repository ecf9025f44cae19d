package com.dravibex.iwop.utils;

import com.dravibex.iwop.ApplicationIWOP;

import java.io.Serializable;

public class CommonUtils {
    private static final String SP_GLOBAL = "iwop_global";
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
        if (mGlobalPreference == null) {
            mGlobalPreference = new GlobalPreference();
        }
        return mGlobalPreference;
    }

    public static void saveGlobalPreference() {
        SerializationSpUtils.serializationWithSP(getGlobalPreference(), SP_GLOBAL);
    }

    public static boolean isPhoneNumber(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }

    public static int checkVersionName(String appId, String version) {
        throw new UnsupportedOperationException("Home screen: tenant, apps, notice, opening an app");
    }

    public static String getVersionName(String appId) {
        throw new UnsupportedOperationException("Home screen: tenant, apps, notice, opening an app");
    }
}
