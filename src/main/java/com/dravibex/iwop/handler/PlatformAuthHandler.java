package com.dravibex.iwop.handler;

import cn.sharesdk.framework.PlatformActionListener;

public class PlatformAuthHandler {

    public static void getAccount(String platformName, PlatformActionListener listener) {
        throw new UnsupportedOperationException("Login, tenants and the server setting");
    }
}
