/*
 * Stores the application context once in init, then get opens private SharedPreferences files by
 * name, so init must run before any get.
 */
package com.dravibex.iwop.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtils {
    private static Context mContext;

    public static void init(Context context) {
        mContext = context.getApplicationContext();
    }

    public static SharedPreferences get(String spName) {
        return mContext.getSharedPreferences(spName, Context.MODE_PRIVATE);
    }
}
