package com.privetor.core.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    /**
     * A single Toast is reused, so a new message replaces the text already on screen. The context
     * and duration from the first call are kept.
     */
    private static Toast toast;

    public static void showShort(Context context, String msg) {
        if(toast == null){
            toast = Toast.makeText(context,msg,Toast.LENGTH_SHORT);
        }else {
            toast.setText(msg);
        }
        toast.show();
    }

    public static void showLong(Context context, String msg) {
        if(toast == null){
            toast = Toast.makeText(context,msg,Toast.LENGTH_LONG);
        }else {
            toast.setText(msg);
        }
        toast.show();
    }
}
