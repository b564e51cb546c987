/*
 * Binds QZWebActivity's web view and back button by view id and clears them again on unbind;
 * findRequiredViewAsType fails at once when either view is missing or has the wrong type.
 */
package com.privetor.activity.webview.nanjingbank;

import android.view.View;
import android.widget.ImageButton;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.privetor.activity.R;

public class QZWebActivity_ViewBinding implements Unbinder {
    private QZWebActivity target;

    @UiThread
    public QZWebActivity_ViewBinding(QZWebActivity target) {
        // Looks the views up from the window's decor view, so the content view must already be
        // set.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public QZWebActivity_ViewBinding(QZWebActivity target, View source) {
        this.target = target;

        target.mWebView = Utils.findRequiredViewAsType(source, R.id.cw_web, "field 'mWebView'", CloudWebView.class);
        target.back = Utils.findRequiredViewAsType(source, R.id.back, "field 'back'", ImageButton.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        QZWebActivity target = this.target;
        // A second unbind throws, because target was cleared on the first one.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mWebView = null;
        target.back = null;
    }
}
