package com.ralrevel.toc.module.orc

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.ralrevel.toc.util.PrefsUtil

/**
 * 拍照识别提示：在拍照入口旁提示可以拍照识别，用户用过一次拍照识别后不再出现
 */
class ScanTipsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    private var prefKey = KEY_PREFIX

    /**
     * Shows the tip on this screen unless the user already scanned here once.
     */
    fun setup(activity: Activity, tips: String?) {
        prefKey = KEY_PREFIX + activity.javaClass.simpleName
        if (!tips.isNullOrEmpty()) text = tips
        visibility = if (PrefsUtil.getBoolean(activity, prefKey, false)) View.GONE else View.VISIBLE
    }

    /**
     * The user started a scan: the tip goes away for good.
     */
    fun dismiss() {
        visibility = View.GONE
        PrefsUtil.putBoolean(context, prefKey, true)
    }

    companion object {
        private const val KEY_PREFIX = "scan_tips_shown_"
    }
}
