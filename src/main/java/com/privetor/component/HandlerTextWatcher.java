package com.privetor.component;

import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;

import java.util.regex.Pattern;

/**
 * Watches a mileage field (in 10,000 km): a number with at most two decimals. Text that breaks the
 * rule is sent to the handler as message 60 with the text as obj, for the handler to cut its last
 * character outside the watcher.
 */
public class HandlerTextWatcher implements TextWatcher {

    public static final int MSG_INVALID_INPUT = 60;
    private static final Pattern MILEAGE = Pattern.compile("^\\d{0,3}(\\.\\d{0,2})?$");

    private final Handler handler;

    public HandlerTextWatcher(Handler handler) {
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
        String text = s.toString();
        if (!text.isEmpty() && !MILEAGE.matcher(text).matches()) {
            Message message = handler.obtainMessage(MSG_INVALID_INPUT, text);
            handler.sendMessage(message);
        }
    }
}
