package com.privetor.component;

import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;

/**
 * A TextWatcher for subclasses that react after each change. Work they posted on the handler for
 * an earlier text is dropped when the text changes again.
 */
public class DebounceTextWatcher implements TextWatcher {

    protected final Handler handler;

    public DebounceTextWatcher(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }
}
