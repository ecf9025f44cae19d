// Stand-in for the Aliyun SLS SDK log switch: no-op.
package com.aliyun.sls.android.sdk;

public class SLSLog {
    public static void disableLog() {
    }
}
