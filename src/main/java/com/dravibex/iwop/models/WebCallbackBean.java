/*
 * An immutable holder of an error code, error details and a result string; the no-argument
 * constructor leaves all three null.
 */
package com.dravibex.iwop.models;

public class WebCallbackBean {
    private String mErrorCode;
    private String mErrorDetails;
    private String mRes;

    public WebCallbackBean() {
    }

    public WebCallbackBean(String errorCode, String errorDetails, String res) {
        mErrorCode = errorCode;
        mErrorDetails = errorDetails;
        mRes = res;
    }

    public String getErrorCode() {
        return mErrorCode;
    }

    public String getErrorDetails() {
        return mErrorDetails;
    }

    public String getRes() {
        return mRes;
    }
}
