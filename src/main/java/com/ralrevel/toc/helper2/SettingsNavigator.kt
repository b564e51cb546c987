/*
 * Opens this app's details page in system settings as a new task, and shows a toast if no activity
 * can start it.
 */
package com.ralrevel.toc.helper2

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.widget.Toast

object SettingsNavigator {
    @JvmStatic
    fun openAppSettings(context: Context?) {
        var intent: Intent? = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        intent!!.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // With a null context the uri becomes package:null and nothing is started or shown.
        intent.data = Uri.parse("package:" + context?.packageName)

        try {
            context?.startActivity(intent)
        } catch (e: Exception) { //找不到设置页时提示用户手动开启
            context?.let { Toast.makeText(it, "找不到设置页，请手动去开启通知", Toast.LENGTH_SHORT).show() }
        }
    }
}
