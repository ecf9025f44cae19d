// Stand-in for the HikVision VMS net SDK init: no-op.
package com.hikvision.sdk;

import android.content.Context;

public class VMSNetSDK {
    public static void init(Context context) {
    }
}
