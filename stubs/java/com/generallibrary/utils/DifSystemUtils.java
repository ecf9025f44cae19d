// Stand-in for the generallibrary system helper: foreground check through ActivityManager.
package com.generallibrary.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import com.generallibrary.base.ApplicationBase;

import java.util.List;

public class DifSystemUtils {
    public static boolean isRunningForeground() {
        ActivityManager am = (ActivityManager) ApplicationBase.getAppContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
        if (list == null) return false;
        for (ActivityManager.RunningAppProcessInfo info : list) {
            if (info.pid == Process.myPid()) {
                return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }
}
