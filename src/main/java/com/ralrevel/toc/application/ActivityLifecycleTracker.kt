/*
 * Tracks whether the app is in the foreground by counting started activities. The first start
 * after every activity has stopped clears the launcher badge and the shared background flag, and
 * may open SplashActivity when reopen ads are configured. The last stop sets the flag and stores
 * the time in resumeAppTime, which the next foreground start compares against the configured
 * interval.
 */
package com.ralrevel.toc.application

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.privetor.data.DataLoader
import com.ralrevel.toc.module.splash.SplashActivity
import com.ralrevel.toc.util.PrefsUtil
import me.leolin.shortcutbadger.ShortcutBadger

class ActivityLifecycleTracker : Application.ActivityLifecycleCallbacks {

    companion object {

        private const val TAG = "LifecycleCallbacks"

        private var background = false

        init {
            // Runs when the class is first initialized, so a time stored by an earlier process is
            // reset to 0 and the first start in this process never opens the splash screen.
            PrefsUtil.putLong(Car300App.requireInstance(), "resumeAppTime", 0)
        }

        fun setBackground(isBackground: Boolean) {
            background = isBackground
        }

        fun isBackground(): Boolean {
            return background
        }
    }

    private var activityCount = 0

    override fun onActivityCreated(activity: Activity?, savedInstanceState: Bundle?) {}

    override fun onActivityStarted(activity: Activity?) {
        val currentTime = System.currentTimeMillis()
        if (activityCount == 0) {
            Log.i(TAG, ">>>>>>>>>>>>>>>>>>>App切到前台")
            ShortcutBadger.removeCount(activity)
            setBackground(false)

            // 计算后台的时间间隔（秒数）
            if (isReopenAdsEnabled()) {
                val now = if (activity != null) PrefsUtil.getLong(activity, "resumeAppTime") else 0L
                // Example: with an interval of 30, a stop stored at 100000 ms and a start at
                // 145000 ms give 45 > 30, so the splash opens. A start at 130999 ms truncates to
                // 30 and does not open it.
                if (now > 0 && ((currentTime - now) / 1000).toInt() > DataLoader.getOnlineInfo().reopen_ads_interval_seconds) {
                    activity?.startActivity(
                        Intent(activity, SplashActivity::class.java)
                            .putExtra("from", "resumeApp")
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    )
                }
            }
        }
        // The count is raised after the check, so only the start that finds the count at zero is
        // treated as coming to the foreground.
        activityCount++
    }

    override fun onActivityResumed(activity: Activity?) {}

    override fun onActivityPaused(activity: Activity?) {}

    override fun onActivityStopped(activity: Activity?) {
        // The count is lowered first, so the stop of the last visible activity brings it to zero
        // and marks the app as in the background.
        activityCount--
        if (activityCount == 0) {
            Log.i(TAG, ">>>>>>>>>>>>>>>>>>>App切到后台")
            setBackground(true)
            if (isReopenAdsEnabled() && activity != null) {
                PrefsUtil.putLong(activity, "resumeAppTime", System.currentTimeMillis())
            }
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity?, outState: Bundle?) {}

    override fun onActivityDestroyed(activity: Activity?) {}

    private fun isReopenAdsEnabled(): Boolean {
        val onlineInfo = DataLoader.getOnlineInfo()
        // A missing online info or a zero interval turns the reopen feature off, both for storing
        // the stop time and for the splash check.
        return onlineInfo != null && onlineInfo.reopen_ads_interval_seconds != 0
    }

}
