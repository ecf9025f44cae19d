/*
 * Asks a ShareSDK platform, looked up by name, for user account info; results and errors arrive
 * only through the listener set just before.
 */
package com.dravibex.iwop.handler;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

public class PlatformAuthHandler {

    public static void getAccount(String platformName, PlatformActionListener listener) {
        Platform platform = ShareSDK.getPlatform(platformName);
        platform.setPlatformActionListener(listener);
        platform.showUser(null);
    }
}
