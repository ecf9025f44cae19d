/*
 * Host-side callbacks for the recording fragment: one delivers the recorded file path, the other a
 * cancel or error message, and both carry the callbackId.
 */
package com.dravibex.iwop.fragment;

public interface AudioRecordFragmentListener {
    void onAudioPathGet(String callbackId, String path, String thumbnailPath);

    void onAudioCancel(String callbackId, String msg);
}
