// Stand-in for the HikVision MCRSDK native library init: no-op (no devices here).
package com.hik.mcrsdk;

public class MCRSDK {
    public static void init() {
    }

    public static void setPrint(int level, String path) {
    }
}
