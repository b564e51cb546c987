/*
 * Supplies the toast content view for each activity's dialog, so the toast's look can be replaced.
 */
package com.dranotia.toasty;

import android.app.Activity;

import com.dranotia.toasty.view.ToastContent;

public abstract class ToastViewFactory {
    public abstract ToastContent createView(Activity context);
}
