/*
 * Overlay for press-and-hold voice recording. Pressing the bar starts a MediaRecorder that writes
 * AAC audio in an MPEG-4 container to a cache file, and releasing the bar stops it and reports the
 * path. answer() is the common exit: it frees the recorder and, on its first call only, notifies
 * the host activity through AudioRecordFragmentListener with either the file path or an error.
 * Tapping the dimmed backdrop pops the fragment, and onDestroyView then reports "cancel" unless a
 * result was already sent.
 */
package com.dravibex.iwop.Camera.audio;

import android.graphics.Color;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dravibex.iwop.CommonDefine;
import com.dravibex.iwop.fragment.AudioRecordFragmentListener;

import java.io.File;

public class AudioRecordPressFragment extends Fragment {
    private MediaRecorder mRecorder;
    private File mFile;
    /**
     * Set on the first answer() call and never reset, so the host gets at most one callback per
     * fragment instance.
     */
    private boolean mIsAnswered;

    public static Fragment newInstance(String callbackId) {
        Fragment fragment = new AudioRecordPressFragment();
        Bundle args = new Bundle();
        args.putString("callbackId", callbackId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout box = new FrameLayout(getContext());
        box.setBackgroundColor(0x99000000);
        // Dismissing this way still reaches the host, because the teardown calls onDestroyView,
        // which answers "cancel".
        box.setOnClickListener(v -> getFragmentManager().popBackStack());
        TextView press = new TextView(getContext());
        press.setText("按住 说话");
        press.setTextColor(Color.WHITE);
        press.setGravity(Gravity.CENTER);
        press.setBackgroundColor(Color.DKGRAY);
        // Returning true consumes ACTION_DOWN, which is what makes the later ACTION_UP of the same
        // gesture reach this listener.
        press.setOnTouchListener((v, event) -> {
            try {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mFile = new File(getContext().getCacheDir(), "AUD_" + System.currentTimeMillis() + ".m4a");
                    mRecorder = new MediaRecorder();
                    mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                    mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                    mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                    mRecorder.setOutputFile(mFile.getPath());
                    mRecorder.prepare();
                    mRecorder.start();
                } else if (event.getAction() == MotionEvent.ACTION_UP && mRecorder != null) {
                    // stop() throws a RuntimeException when no valid audio was captured, for
                    // example after a very short press. The catch below then reports
                    // ERR_IO_EXCEPTION instead of a path.
                    mRecorder.stop();
                    answer(null);
                }
            } catch (Exception e) {
                answer(CommonDefine.ERR_IO_EXCEPTION);
            }
            return true;
        });
        // -1 is MATCH_PARENT, so the bar is full width, 240 pixels high and pinned to the bottom
        // of the overlay.
        box.addView(press, new FrameLayout.LayoutParams(-1, 240, Gravity.BOTTOM));
        return box;
    }

    private void answer(String error) {
        // The recorder is released before the duplicate check, so it is freed even when a result
        // was already reported.
        if (mRecorder != null) {
            mRecorder.release();
            mRecorder = null;
        }
        if (mIsAnswered) {
            return;
        }
        mIsAnswered = true;
        // The hosting activity must implement AudioRecordFragmentListener; any other host makes
        // this cast throw ClassCastException.
        AudioRecordFragmentListener listener = (AudioRecordFragmentListener) getActivity();
        String id = getArguments().getString("callbackId");
        if (error == null) {
            // No thumbnail exists for audio, so an empty string is passed as the thumbnail path.
            listener.onAudioPathGet(id, mFile.getPath(), "");
        } else {
            listener.onAudioCancel(id, error);
        }
        // The fragment pops itself only while resumed. When answer() runs from onDestroyView, the
        // fragment is already leaving and isResumed() is false.
        if (isResumed()) {
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Each view teardown goes through answer(). If a path or error was already sent, this call
        // only frees the recorder, because mIsAnswered blocks a second callback.
        answer("cancel");
    }
}
