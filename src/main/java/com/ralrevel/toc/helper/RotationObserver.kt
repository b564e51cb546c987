/*
 * Turns raw sensor angles into one of four rotations. When the rotation changes and system
 * auto-rotate is on, it sets the activity's requested orientation back to unspecified, so the
 * system may rotate the screen again. Nothing happens once the activity is null or finishing.
 */
package com.ralrevel.toc.helper

import android.content.pm.ActivityInfo
import android.provider.Settings
import android.view.OrientationEventListener
import com.privetor.activity.BaseActivity

class RotationObserver(private val activity: BaseActivity?) : OrientationEventListener(activity) {

    /**
     * -1 marks no known rotation; it is the starting value and is also set when the device lies
     * flat.
     */
    private var screenRotation: Int = -1

    override fun onOrientationChanged(orientation: Int) {
        val activity = this.activity ?: return
        if (activity.isFinishing) return

        val oldRotation = screenRotation
        // Angles between the windows leave screenRotation unchanged; for example, 45 keeps the
        // previous value, so no change is detected.
        when (orientation) {
            //手机平放时，检测不到有效的角度
            ORIENTATION_UNKNOWN -> {
                screenRotation = -1
                return
            }
            //只检测是否有四个角度的改变
            in 351..359, in 0..9 -> //上
                screenRotation = 0
            in 81..99 -> //右横屏
                screenRotation = 90
            in 171..189 -> //下
                screenRotation = 180
            in 261..279 -> //左横屏
                screenRotation = 270
        }
        // With auto-rotate off, the method returns after updating screenRotation. If the setting
        // is missing, it goes on as if auto-rotate were on.
        try {
            if (Settings.System.getInt(activity.contentResolver, Settings.System.ACCELEROMETER_ROTATION) == 0) {
                return
            }
        } catch (e: Settings.SettingNotFoundException) {
            e.printStackTrace()
        }

        if (oldRotation != screenRotation) {
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        }
    }
}
