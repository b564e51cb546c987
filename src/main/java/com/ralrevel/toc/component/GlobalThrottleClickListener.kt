/*
 * Click listener that drops any click arriving within delay milliseconds of the previous one,
 * timed against the file-level lastClickTime that every instance shares.
 */
package com.ralrevel.toc.component

import android.view.View

class GlobalThrottleClickListener(
    private val delay: Long = 300,
    val onClick: (View?) -> Unit
) : View.OnClickListener {
    override fun onClick(v: View?) {
        val currentClickTime = System.currentTimeMillis()
        if ((currentClickTime - lastClickTime) >= delay) {
            onClick.invoke(v)
        }
        // 更新最后一次点击时间
        lastClickTime = currentClickTime
    }
}
