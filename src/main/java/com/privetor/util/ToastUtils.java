/*
 * Static toast helpers. All but one pass their arguments unchanged to ToastUtil; showCustomToast
 * instead builds a short platform Toast around a view supplied by the caller.
 */
package com.privetor.util;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.ralrevel.toc.util.ToastUtil;

public class ToastUtils {
    public static void showToast(Context context, String text, int duration) {
        ToastUtil.showToast(context, text,duration);
    }

    public static void showShortToast(Context context, String text) {
        ToastUtil.showShortToast(context, text);
    }

    public static void showLongToast(Context context, String text) {
        ToastUtil.showLongToast(context, text);
    }

    public static void showToastResId(Context context, int textId) {
        ToastUtil.showToastResId(context, textId);
    }

    public static void showToastWithDuration(Context context, String text, int duration) {
        ToastUtil.showToastWithDuration(context, text, duration);
    }

    public static void showResToast(Context context, int textId, int duration) {
        ToastUtil.showResToast(context, textId, duration);
    }

    /**
     * A short toast showing the given view.
     */
    public static void showCustomToast(Context context, View view) {
        // The supplied view replaces the standard text layout; newer Android versions restrict
        // toasts with custom views while the app is in the background.
        Toast toast = new Toast(context);
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }
}
