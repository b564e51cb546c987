package com.privetor.component;

import android.os.Handler;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * IME action listener for a search EditText.
 * <p>
 * Sends handler message 41 on the "Go" keyboard action and
 * handler message 42 on the "Search" keyboard action.
 */
public class SearchEditorActionListener implements TextView.OnEditorActionListener {
    private Handler handler;

    public SearchEditorActionListener(Handler handler) {
        this.handler = handler;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // GO and SEARCH are consumed. Other actions return false, so their default handling still
        // runs.
        switch (actionId) {
            case EditorInfo.IME_ACTION_GO:
                handler.sendEmptyMessage(41);
                return true;
            case EditorInfo.IME_ACTION_SEARCH:
                handler.sendEmptyMessage(42);
                return true;
            default:
                return false;
        }
    }
}
