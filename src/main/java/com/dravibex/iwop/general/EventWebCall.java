/*
 * Result report tied to a callbackId: a success flag plus a message, so a receiver can answer the
 * matching pending request.
 */
package com.dravibex.iwop.general;

public class EventWebCall {
    public boolean isSuccess;
    public String callbackId;
    public String msg;

    public EventWebCall(boolean isSuccess, String callbackId, String msg) {
        this.isSuccess = isSuccess;
        this.callbackId = callbackId;
        this.msg = msg;
    }
}
