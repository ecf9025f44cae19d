// Stand-in for the generallibrary TextWatcher adapter with empty bodies.
package com.generallibrary.listener_simpler;

import android.text.Editable;
import android.text.TextWatcher;

public class TextWatcherSimpler implements TextWatcher {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
