/*
 * Shows a short toast with the given text; call it from a thread with a looper, such as the main
 * thread.
 */
package com.ralvevan.jianyansdk.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    public static void show(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
