// Stand-in for the HikVision video player: a device, so it plays nothing and reports what it was asked to open.
package com.hikvision.open.hikvideoplayer;

import android.view.SurfaceView;

public class HikVideoPlayer {
    private static String sLastOpened;

    public static String getLastOpened() {
        return sLastOpened;
    }

    public void startRealPlay(String source, SurfaceView surface) {
        sLastOpened = source;
    }

    public void stopPlay() {
    }
}
