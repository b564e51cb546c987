/*
 * Builds the client identity strings sent with requests: a User-Agent from the app version and
 * device build fields, and a device id.
 */
package com.ralrevel.toc.application

import com.privetor.util.CommonUtils

import android.os.Build
import com.ralrevel.toc.application.startup.PushShareInitializer

/**
 * 客户端信息：设备id和user agent
 */
object ClientInfo {

    /**
     * User-Agent:用于识别客户端信息
     */
    @JvmStatic
    fun getUserAgent(): String {
        // The result has the form "activity/<version> (Linux; Android <release>; <model>;
        // Build/<id>)".
        return "activity/" + CommonUtils.getVersionName(Car300App.requireInstance()) +
                " (Linux; Android " + Build.VERSION.RELEASE +
                "; " + Build.MODEL +
                "; Build/" + Build.ID + ")"
    }

    /**
     * DEVICE_ID:设备ID，用于识别客户端。
     */
    @JvmStatic
    fun getDeviceId(): String {
        val application = Car300App.requireInstance()
        // The push device token is preferred, and the id from CommonUtils is used only while that
        // token is null.
        return PushShareInitializer.instance.deviceToken
            ?: CommonUtils.getAppInfoByType(CommonUtils.INFO_DEVICE_ID, application)
    }

}
