// Stand-in for the JAnalytics (JiGuang) SDK: analytics cloud service, so no-ops.
package cn.jiguang.analytics.android.api;

import android.content.Context;

public class JAnalyticsInterface {
    public static void init(Context context) {
    }

    public static void setDebugMode(boolean debug) {
    }

    public static void initCrashHandler(Context context) {
    }
}
