/*
 * Checks the device vendor and the release channel. Each brand check compares Build.BRAND or
 * Build.MANUFACTURER with a lowercase name, ignoring case. isTestChannel compares the channel id
 * from CommonUtils with a fixed string.
 */
package com.privetor.util.device

import android.content.Context
import android.os.Build
import com.privetor.util.CommonUtils
import kotlin.jvm.JvmStatic

object DeviceBrands {
    @JvmStatic
    fun isTestChannel(context: Context): Boolean {
        return "fortest" == CommonUtils.getChannelId(context)
    }

    /**
     * Unlike the other brand checks this is a property, and its getter reads Build again on each
     * access.
     */
    @JvmStatic
    val isXiaomi: Boolean
        get() = "xiaomi".equals(Build.BRAND, ignoreCase = true) || "xiaomi".equals(
            Build.MANUFACTURER,
            ignoreCase = true
        )

    @JvmStatic
    fun isHuawei(): Boolean {
        return "huawei".equals(Build.BRAND, ignoreCase = true) || "huawei".equals(
            Build.MANUFACTURER,
            ignoreCase = true
        )
    }
    @JvmStatic
    fun isMeizu(): Boolean {
        // Besides the name match, Meizu also matches one further fixed BRAND value.
        return "meizu".equals(Build.BRAND, ignoreCase = true) || "meizu".equals(
            Build.MANUFACTURER,
            ignoreCase = true
        ) || "22c4185e".equals(Build.BRAND, ignoreCase = true)
    }
    @JvmStatic
    fun isOppo(): Boolean {
        return "oppo".equals(Build.BRAND, ignoreCase = true) || "oppo".equals(
            Build.MANUFACTURER,
            ignoreCase = true
        )
    }
    @JvmStatic
    fun isVivo(): Boolean {
        return "vivo".equals(Build.BRAND, ignoreCase = true) || "vivo".equals(
            Build.MANUFACTURER,
            ignoreCase = true
        )
    }
}
