// Stand-in for the HikVision video player library init: no-op.
package com.hikvision.open.hikvideoplayer;

public class HikVideoPlayerFactory {
    public static void initLib(String appKey, boolean printLog) {
    }
}
