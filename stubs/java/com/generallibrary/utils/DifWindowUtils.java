// Stand-in for the generallibrary window helper.
package com.generallibrary.utils;

import android.content.Context;
import android.content.res.Resources;

public class DifWindowUtils {
    public static int getStatusBarHeight(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
