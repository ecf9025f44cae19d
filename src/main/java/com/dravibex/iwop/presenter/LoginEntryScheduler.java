package com.dravibex.iwop.presenter;

public class LoginEntryScheduler {
    private static final String ISSUE = "Login, tenants and the server setting";

    public LoginDataEntryHolder getLoginDataEntry(String loginDataJson) {
        throw new UnsupportedOperationException(ISSUE);
    }

    public LoginDataEntryHolder initLoginDataJson(String first, String second, int type, String deviceToken) {
        throw new UnsupportedOperationException(ISSUE);
    }

    public LoginDataEntryHolder initLoginDataJsonWxAuth(String wxData, String deviceToken) {
        throw new UnsupportedOperationException(ISSUE);
    }

    public LoginDataEntryHolder initSMSDataJson(String phone) {
        throw new UnsupportedOperationException(ISSUE);
    }

    public static class LoginDataEntryHolder {
        public String loginEntryData;
        public String key;
        public String iv;
    }
}
