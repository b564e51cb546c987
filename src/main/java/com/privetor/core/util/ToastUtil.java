package com.privetor.core.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    /**
     * A single Toast is reused, so a new message replaces the text already on screen. The context
     * from the first call is kept.
     */
    private static Toast toast;

    public static void showShort(Context context, String msg) {
        if(toast == null){
            toast = Toast.makeText(context,msg,Toast.LENGTH_SHORT);
        }else {
            toast.setText(msg);
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        toast.show();
    }

    public static void showLong(Context context, String msg) {
        if(toast == null){
            toast = Toast.makeText(context,msg,Toast.LENGTH_LONG);
        }else {
            toast.setText(msg);
            toast.setDuration(Toast.LENGTH_LONG);
        }
        toast.show();
    }
}
