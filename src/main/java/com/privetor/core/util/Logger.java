/*
 * Static logging helpers that write to the Android log under one fixed tag, gated by a static flag
 * that the singleton's setEnabled changes. getProcessName reads this process's name from /proc.
 */
package com.privetor.core.util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

/**
 * @title: Logger
 * @description: 日志块
 */
public class Logger {

    private Logger() {
    }

    private static Logger instance;

    public static Logger getInstance() {
        if (null == instance) {//检查空引用
            synchronized (Logger.class) {//锁
                if (null == instance) {// 再次检查空引用，防止当前处于等待锁阶段的线程获得锁，重新创建对象
                    instance = new Logger();
                }
            }
        }
        return instance;
    }

    /**
     * 开启关闭日志
     */
    private static boolean enabled = true;

    /**
     * An instance method that writes the static flag, so getInstance().setEnabled(false) silences
     * info, debug and error everywhere.
     */
    public void setEnabled(boolean enabled) {
        Logger.enabled = enabled;
    }

    //日志Tag
    private static String tag = "Sample_Share_Pay_Push";

    /**
     * 输出自定义信息
     *
     * @param msg
     */
    public static void info(String msg) {
        if (enabled) {
            Log.i(tag, msg);
        }
    }

    public static void debug(String msg) {
        if (enabled) {
            Log.d(tag, msg);
        }
    }

    public static void error(String msg) {
        if (enabled) {
            Log.e(tag, msg);
        }
    }

    /**
     * 获取进程名称
     *
     * @return
     */
    public static String getProcessName() {
        // Reads /proc/<pid>/cmdline for this pid, and trim strips the NUL bytes that end the name.
        // Any exception, including the one thrown when readLine returns null for an empty file,
        // makes the method return null.
        File file = new File("/proc/" + android.os.Process.myPid() + "/cmdline");
        try {
            BufferedReader reader = new BufferedReader(new FileReader(file));
            String processName = reader.readLine();
            processName = processName.trim();
            reader.close();
            return processName;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }
}
