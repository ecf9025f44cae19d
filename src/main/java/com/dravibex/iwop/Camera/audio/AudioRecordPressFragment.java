package com.dravibex.iwop.Camera.audio;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public class AudioRecordPressFragment extends Fragment {

    public static Fragment newInstance(String callbackId) {
        Fragment fragment = new AudioRecordPressFragment();
        Bundle args = new Bundle();
        args.putString("callbackId", callbackId);
        fragment.setArguments(args);
        return fragment;
    }
}
