/*
 * Starts the Mob SDK with a context and looks up the Wechat platform of ShareSDK.
 */
package com.dravibex.iwop.handler;

import android.content.Context;

import com.mob.MobSDK;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

public class MobInitHandler {
    public static void initMob(Context context) {
        MobSDK.init(context);
    }

    public static void initPlatforms(Context context) {
        ShareSDK.getPlatform(Wechat.NAME);
    }
}
