package com.dranotia.toasty;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

/**
 * System toasts of an app whose notifications are switched off may not show on some systems.
 */
class NotificationUtils {
    static boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
