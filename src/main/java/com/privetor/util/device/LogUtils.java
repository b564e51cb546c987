/*
 * Thin wrappers around android.util.Log that drop every message unless logging has been switched
 * on. One static flag, false when the class loads, is read by every method on each call.
 * setEnabled(true) must therefore run before any output appears, and setEnabled(false) silences
 * all later calls at once. Each method maps to one Log level and one argument shape: a message, a
 * message with a Throwable, or a Throwable alone.
 */
package com.privetor.util.device;

import android.util.Log;

public class LogUtils {
    /**
     * Shared by all callers in the process; it is a plain static boolean, read on every log call
     * without synchronization.
     */
    private static boolean isEnable = false;

    public static void setEnabled(boolean enable) {
        isEnable = enable;
    }

    public static void info(String tag ,String msg){
        if (!isEnable) {
            return;
        }
        Log.i(tag,msg);
    }

    public static void infoWithThrowable(String tag ,String msg,Throwable throwable){
        if (!isEnable) {
            return;
        }
        Log.i(tag,msg,throwable);
    }

    public static void debug(String tag ,String msg){
        if (!isEnable) {
            return;
        }
        Log.d(tag,msg);
    }

    public static void debugWithThrowable(String tag ,String msg,Throwable throwable){
        if (!isEnable) {
            return;
        }
        Log.d(tag,msg,throwable);
    }

    public static void verbose(String tag ,String msg){
        if (!isEnable) {
            return;
        }
        Log.v(tag,msg);
    }

    public static void verboseWithThrowable(String tag ,String msg,Throwable throwable){
        if (!isEnable) {
            return;
        }
        Log.v(tag,msg,throwable);
    }

    public static void warn(String tag ,String msg){
        if (!isEnable) {
            return;
        }
        Log.w(tag,msg);
    }

    public static void warnWithThrowable(String tag ,String msg,Throwable throwable){
        if (!isEnable) {
            return;
        }
        Log.w(tag,msg,throwable);
    }

    /**
     * Logs only the throwable, with no message, at warning level.
     */
    public static void warnException(String tag ,Throwable throwable){
        if (!isEnable) {
            return;
        }
        Log.w(tag,throwable);
    }

    public static void error(String tag ,String msg){
        if (!isEnable) {
            return;
        }
        Log.e(tag,msg);
    }

    public static void errorWithThrowable(String tag ,String msg,Throwable throwable){
        if (!isEnable) {
            return;
        }
        Log.e(tag,msg,throwable);
    }

    public static void wtf(String tag ,String msg){
        if (!isEnable) {
            return;
        }
        Log.wtf(tag,msg);
    }

    public static void wtfException(String tag ,Throwable throwable){
        if (!isEnable) {
            return;
        }
        Log.wtf(tag,throwable);
    }

    public static void wtfWithThrowable(String tag ,String msg,Throwable throwable){
        if (!isEnable) {
            return;
        }
        Log.wtf(tag,msg,throwable);
    }
}
