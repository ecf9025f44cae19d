// Stand-in for the Aliyun SLS SDK client: no cloud here, so posted log groups are kept in memory.
package com.aliyun.sls.android.sdk;

import android.content.Context;

import com.aliyun.sls.android.sdk.core.auth.PlainTextAKSKCredentialProvider;
import com.aliyun.sls.android.sdk.core.callback.CompletedCallback;
import com.aliyun.sls.android.sdk.model.LogGroup;
import com.aliyun.sls.android.sdk.request.PostLogRequest;
import com.aliyun.sls.android.sdk.result.PostLogResult;

import java.util.ArrayList;
import java.util.List;

public class LOGClient {
    private final List<LogGroup> mPosted = new ArrayList<>();

    public LOGClient(Context context, String endpoint, PlainTextAKSKCredentialProvider provider,
                     ClientConfiguration conf) {
    }

    /**
     * Keeps the group in memory and calls onSuccess at once on the calling thread, while the SDK
     * uploads it asynchronously.
     */
    public void asyncPostLog(PostLogRequest request,
                             CompletedCallback<PostLogRequest, PostLogResult> callback) {
        synchronized (mPosted) {
            mPosted.add(request.mLogGroup);
        }
        if (callback != null) callback.onSuccess(request, new PostLogResult());
    }

    public List<LogGroup> getPostedLogGroups() {
        synchronized (mPosted) {
            return new ArrayList<>(mPosted);
        }
    }
}
