// Stand-in for the generallibrary Logger: writes to android.util.Log while DifDefine.mIsDebug is on.
package com.generallibrary.utils;

import android.util.Log;

import com.generallibrary.base.DifDefine;

public class Logger {
    private static final String TAG = "Logger";

    public static void i(int tag, Object... msg) {
        if (DifDefine.mIsDebug) Log.i(TAG + tag, join(msg));
    }

    public static void i(Object msg) {
        if (DifDefine.mIsDebug) Log.i(TAG, String.valueOf(msg));
    }

    public static void e(int tag, Object... msg) {
        if (DifDefine.mIsDebug) Log.e(TAG + tag, join(msg));
    }

    public static void e(String tag, String msg) {
        if (DifDefine.mIsDebug) Log.e(tag, msg);
    }

    public static void w(String tag, String msg) {
        if (DifDefine.mIsDebug) Log.w(tag, msg);
    }

    public static void line(String title, String msg) {
        if (DifDefine.mIsDebug) Log.i(TAG, "========== " + title + " " + msg + " ==========");
    }

    private static String join(Object[] msg) {
        StringBuilder sb = new StringBuilder();
        for (Object o : msg) sb.append(sb.length() > 0 ? " " : "").append(o);
        return sb.toString();
    }
}
