// Stand-in for the Xiaomi MiPush SDK logger hook: no MiPush here, so nothing is logged.
package com.xiaomi.mipush.sdk;

import android.content.Context;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;

public class Logger {
    public static void setLogger(Context context, LoggerInterface logger) {
    }
}
