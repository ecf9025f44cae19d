// Stand-in for the HikVision RTSP client library init: no-op.
package com.hik.mcrsdk.rtsp;

public class RtspClient {
    public static void initLib() {
    }
}
