/*
 * Decides whether the calling process is the app's main process, meaning the running process that
 * has this pid and a name equal to the package name.
 */
package com.privetor.core.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * @title: ProcessUtil
 * @projectName core
 * @description: 进程工具
 */
public class ProcessUtil {

    public static boolean isMainProcess(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final String packageName = context.getPackageName();
        // Despite its name, uid holds this process's pid.
        final int uid = android.os.Process.myPid();
        final List<ActivityManager.RunningAppProcessInfo> processes= am.getRunningAppProcesses();
        // When the process list is null, it looks for a running service with this pid in this
        // package instead, and returns false if that list is null too.
        if (processes == null) {
            Logger.error("isMainProcess get getRunningAppProcesses null");
            final List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
            if (services == null) {
                Logger.error("isMainProcess get getRunningServices null");
                return false;
            }
            for (final ActivityManager.RunningServiceInfo element : services) {
                if (element.pid == uid && packageName.equals(element.service.getPackageName()) ) {
                    return true;
                }
            }
            return false;
        }

        for (final ActivityManager.RunningAppProcessInfo element : processes) {
            // Both pid and name must match. A secondary process named "pkg:push" fails the name
            // test even when the pid matches.
            if (element.pid == uid && packageName.equals(element.processName) ) {
                return true;
            }
        }
        return false;
    }
}
