/*
 * Returns a device identifier that persists across calls and launches. getDeviceId2 tries the
 * in-memory value, the legacy preference key and the current key in that order, taking the first
 * that is neither blank nor all zeros. Otherwise it derives an ID from the Android ID, the
 * telephony device ID or a random UUID, then prefixes it and saves it under the current key.
 * Because the method is synchronized, concurrent first calls do not each build their own ID.
 */
package com.ralrevel.toc.helper2

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.provider.Settings
import android.telephony.TelephonyManager
import androidx.core.content.ContextCompat
import com.privetor.util.PrefsUtils
import com.ralrevel.toc.util.StringUtils
import java.util.UUID

object DeviceIdHelper {
    private const val ANDROID_ID_PREFIX = "android_c2c_"
    @Deprecated("兼容已登录的老版本用户", ReplaceWith("DEVICES_ID_KEY"))
    private const val DEVICE_ID_PREF_KEY = "deviceId"
    private const val DEVICES_ID_KEY = "che300_c2c_device_id_key"
    private var cachedDeviceId: String? = null

    @JvmStatic
    @Synchronized
    fun getDeviceId2(context: Context): String {
        if (isValidId(cachedDeviceId)) {
            return cachedDeviceId!!
        }
        cachedDeviceId = PrefsUtils.getString3(context, DEVICE_ID_PREF_KEY)
        if (isValidId(cachedDeviceId)) {
            return cachedDeviceId!!
        }
        cachedDeviceId = PrefsUtils.getString3(context, DEVICES_ID_KEY)
        if (isValidId(cachedDeviceId)) {
            return cachedDeviceId!!
        }
        cachedDeviceId = ANDROID_ID_PREFIX + buildDeviceId(context)
        PrefsUtils.putString(context, DEVICES_ID_KEY, cachedDeviceId)
        return cachedDeviceId!!
    }

    /**
     * Removing every '0' leaves a blank string for an ID made only of zeros, so such IDs count as
     * invalid too.
     */
    private fun isValidId(deviceId: String?): Boolean =
        StringUtils.isNotBlank(deviceId) && StringUtils.isNotBlank(deviceId!!.replace("0", ""))

    @SuppressLint("HardwareIds")
    private fun buildDeviceId(context: Context): String {
        var androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        val uuid: UUID
        if (androidId != null && androidId != "9774d56d682e549c") {
            // nameUUIDFromBytes is deterministic, so the same source ID always yields the same
            // UUID.
            uuid = UUID.nameUUIDFromBytes(androidId.toByteArray())
        } else {
            if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                androidId = tm.deviceId
                if (StringUtils.isNotBlank(androidId)) {
                    uuid = UUID.nameUUIDFromBytes(androidId.toByteArray())
                } else {
                    uuid = UUID.randomUUID()
                }
            } else {
                // A random UUID differs on each call, so the ID stays stable only because
                // getDeviceId2 stores it.
                uuid = UUID.randomUUID()
            }
        }
        return uuid.toString()
    }
}
