package com.ralvevan.jianyansdk.utils;

/**
 * Times are kept as text of milliseconds since the epoch.
 */
public class TimeUtil {
    public static String now() {
        return String.valueOf(System.currentTimeMillis());
    }

    /** The time {@code millisFromNow} ms from now. */
    public static String format(long millisFromNow) {
        return String.valueOf(System.currentTimeMillis() + millisFromNow);
    }

    /** Whether the given time is still ahead; an unreadable one is not. */
    public static boolean isValid(String time) {
        try {
            return Long.parseLong(time) > System.currentTimeMillis();
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
