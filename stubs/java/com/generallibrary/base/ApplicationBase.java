// Stand-in for the generallibrary base Application: keeps the application context for the utils.
package com.generallibrary.base;

import android.app.Application;
import android.content.Context;

public class ApplicationBase extends Application {
    private static Context sAppContext;

    public static Context getAppContext() {
        return sAppContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sAppContext = getApplicationContext();
    }
}
