/*
 * Sets up the window's status bar. The constructor enables drawing of system bar backgrounds,
 * which setStatusBarColor needs to take effect. One method gives a white bar with dark icons; the
 * other gives a transparent bar with content laid out beneath it. Flags are ORed into the existing
 * ones and never removed.
 */
package com.dravibex.iwop.handler;

import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class StatusHandler {
    public StatusHandler(Window window) {
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    }

    public void initSimpleStatusBar(Window window) {
        window.setStatusBarColor(Color.WHITE);
        View decor = window.getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    public void initNormalStatusBar(Window window) {
        window.setStatusBarColor(Color.TRANSPARENT);
        View decor = window.getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }
}
