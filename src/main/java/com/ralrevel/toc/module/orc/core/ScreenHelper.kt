package com.ralrevel.toc.module.orc.core

import android.app.Activity
import android.util.DisplayMetrics

/**
 * 屏幕尺寸（像素）
 */
class ScreenHelper(activity: Activity?) {
    var width = 0
        private set
    var height = 0
        private set

    init {
        init(activity)
    }

    fun init(activity: Activity?) {
        val metrics = DisplayMetrics()
        @Suppress("DEPRECATION")
        activity?.windowManager?.defaultDisplay?.getMetrics(metrics) ?: return
        width = metrics.widthPixels
        height = metrics.heightPixels
    }
}
