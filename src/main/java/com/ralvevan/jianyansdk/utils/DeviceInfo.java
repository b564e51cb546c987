/*
 * Supplies the OS name, the OS release and the SIM's operator code as plain strings.
 */
package com.ralvevan.jianyansdk.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

public class DeviceInfo {
    public static String getOsName() {
        return "Android";
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /** MCC+MNC of the SIM's operator, e.g. 46000; empty without a SIM. */
    public static String getOperatorCode(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A missing telephony service and a null operator both become "", so callers get a string
        // either way.
        String code = manager == null ? null : manager.getSimOperator();
        return code == null ? "" : code;
    }
}
