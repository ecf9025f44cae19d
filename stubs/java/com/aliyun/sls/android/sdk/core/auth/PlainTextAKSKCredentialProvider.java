// Stand-in for the Aliyun SLS SDK credential provider: no cloud here, so the keys are not used.
package com.aliyun.sls.android.sdk.core.auth;

public class PlainTextAKSKCredentialProvider {
    public PlainTextAKSKCredentialProvider(String accessKeyId, String accessKeySecret) {
    }
}
