package com.dranotia.toasty.view;

import android.view.View;

/**
 * The content of a toast dialog: the view shown, and where each message's text goes.
 */
public interface ToastContent {
    void setMessage(CharSequence text);

    View getRealView();
}
