/*
 * A plain text view used as its own toast content: setMessage sets its text, and getRealView
 * returns the view itself.
 */
package com.dranotia.toasty;

import android.content.Context;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.dranotia.toasty.view.ToastContent;

public class ToastView extends AppCompatTextView implements ToastContent {
    public ToastView(Context context) {
        super(context);
    }

    @Override
    public void setMessage(CharSequence text) {
        setText(text);
    }

    @Override
    public View getRealView() {
        return this;
    }
}
