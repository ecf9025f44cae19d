// Stand-in for the Aliyun SLS SDK client settings: setters keep the values.
package com.aliyun.sls.android.sdk;

public class ClientConfiguration {
    public enum NetworkPolicy { WWAN_OR_WIFI }

    /**
     * These values are only stored here and nothing reads them, whereas the SDK client applies
     * them.
     */
    private int mConnectionTimeout, mSocketTimeout, mMaxConcurrentRequest, mMaxErrorRetry;
    private boolean mCachable;
    private NetworkPolicy mConnectType;

    public void setConnectionTimeout(int timeout) {
        mConnectionTimeout = timeout;
    }

    public void setSocketTimeout(int timeout) {
        mSocketTimeout = timeout;
    }

    public void setMaxConcurrentRequest(int max) {
        mMaxConcurrentRequest = max;
    }

    public void setMaxErrorRetry(int max) {
        mMaxErrorRetry = max;
    }

    public void setCachable(boolean cachable) {
        mCachable = cachable;
    }

    public void setConnectType(NetworkPolicy policy) {
        mConnectType = policy;
    }
}
