// Stand-in for the Aliyun SLS SDK post result.
package com.aliyun.sls.android.sdk.result;

public class PostLogResult {
}
