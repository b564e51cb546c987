/*
 * Text view for the mileage warning that shows the given tip, and hides itself (GONE) when the tip
 * is null or empty.
 */
package com.ralrevel.toc.module.assess

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView

/**
 * 估值结果里的里程提醒：有提示文字时显示，没有时隐藏
 */
class MileWarnTipView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    fun setTip(tip: String?) {
        text = tip
        visibility = if (tip.isNullOrEmpty()) View.GONE else View.VISIBLE
    }
}
