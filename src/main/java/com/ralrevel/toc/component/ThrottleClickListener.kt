/*
 * Per-instance throttle: with delay 300, clicks at 0, 200 and 450 ms run onClick only for the
 * first, because even ignored clicks reset the time.
 */
package com.ralrevel.toc.component

import android.view.View

class ThrottleClickListener(
    private val delay: Long = 300,
    val onClick: (View?) -> Unit
) : View.OnClickListener {
    private var lastClickTime = 0L
    override fun onClick(v: View?) {
        val currentClickTime = System.currentTimeMillis()
        if ((currentClickTime - lastClickTime) >= delay) {
            onClick.invoke(v)
        }
        // 更新最后一次点击时间
        lastClickTime = currentClickTime
    }
}
