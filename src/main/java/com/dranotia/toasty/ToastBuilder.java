/*
 * Collects the text, duration in milliseconds, gravity and offset for one toast, then shows it
 * through one of two routes. If makeToast gave it a system Toast, show() sets the toast up and
 * displays it directly. Otherwise show() passes the builder to the ToastHandler it was given,
 * which displays it in a dialog attached to the activity. The caller name is the simple class name
 * of the Context that created the builder.
 */
package com.dranotia.toasty;

import android.content.res.Resources;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;

public final class ToastBuilder {
    ToastHandler handler;
    private String text;
    private long duration = Toasty.LENGTH_SHORT;
    private int gravity = Gravity.BOTTOM;
    /**
     * Starts at DEFAULT_VALUE; ToastHandler reads it as a mode (0 replaces a toast already on
     * screen, TYPE_CUSTOM queues the new one), not as a pixel offset.
     */
    private int yOffset = Toasty.DEFAULT_VALUE;
    private Toast toast = null;
    private String callerName;

    protected ToastBuilder(String callerName) {
        this.callerName = callerName;
    }

    protected void setToast(Toast toast) {
        this.toast = toast;
    }

    public void setHandler(ToastHandler handler) {
        this.handler = handler;
    }

    public ToastBuilder setDuration(int duration) {
        this.duration = duration;
        return this;
    }

    public ToastBuilder setText(@NonNull String text) {
        this.text = text;
        return this;
    }

    public ToastBuilder setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public ToastBuilder setYOffset(int yOffset) {
        this.yOffset = yOffset;
        return this;
    }

    protected String getText() {
        return text;
    }

    protected long getDuration() {
        return duration;
    }

    protected int getGravity() {
        return gravity;
    }

    protected int getYOffset() {
        return yOffset;
    }

    protected String getCallerName() {
        return callerName;
    }

    /**
     * Without a system Toast, a handler must have been set, because it is called with no null
     * check.
     */
    public void show() {
        if (toast == null) {
            handler.sendToast(this);
            return;
        }
        toast.setText(text);
        View view = toast.getView();
        // The vertical offset comes from the global Toasty.yOffset in dp; when the toast has no
        // view, the system display metrics are used to convert it.
        int y = view != null ? Toasty.dp2px(view.getContext(), Toasty.yOffset)
                : (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, Toasty.yOffset,
                        Resources.getSystem().getDisplayMetrics());
        toast.setGravity(gravity, 0, y);
        // makeToast creates the toast as LENGTH_SHORT, so only a duration of exactly 2500 ms makes
        // it long; any other value shows it short.
        if (duration == Toasty.LENGTH_LONG) {
            toast.setDuration(Toast.LENGTH_LONG);
        }
        toast.show();
    }
}
