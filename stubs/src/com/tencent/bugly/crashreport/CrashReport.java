// Stand-in for Bugly crash reporting: not rebuilt here, so reports and user data are kept nowhere;
// a caught exception only goes to the log.
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {
    public static void initCrashReport(Context context) {
    }

    public static void setAppChannel(Context context, String channel) {
    }

    public static void setUserId(String userId) {
    }

    public static void postCatchedException(Throwable throwable) {
        android.util.Log.w("CrashReport", "caught", throwable);
    }

    public static void putUserData(Context context, String key, String value) {
    }
}
