// Stand-in for the Aliyun SLS SDK completion callback.
package com.aliyun.sls.android.sdk.core.callback;

import com.aliyun.sls.android.sdk.LogException;

public interface CompletedCallback<R, Q> {
    void onSuccess(R request, Q result);

    void onFailure(R request, LogException exception);
}
