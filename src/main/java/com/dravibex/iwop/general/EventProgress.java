/*
 * Progress report tied to a callbackId, pairing a float progress value with a long total for a
 * receiver to match against its request.
 */
package com.dravibex.iwop.general;

public class EventProgress {
    public String callbackId;
    public float progress;
    public long total;

    public EventProgress(String callbackId, float progress, long total) {
        this.callbackId = callbackId;
        this.progress = progress;
        this.total = total;
    }
}
