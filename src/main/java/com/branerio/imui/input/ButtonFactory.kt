/*
 * Builds the cells of the input panel's button grid: a centred text view sized for a GridView
 * cell, where decorator puts the label under its icon.
 */
package com.branerio.imui.input

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.AbsListView
import androidx.appcompat.widget.AppCompatTextView
import com.branerio.imui.model.ButtonInfo

/**
 * The views of the input panel's button grid: an icon over its label.
 */
object ButtonFactory {
    fun create(context: Context, parent: ViewGroup): ButtonView = ButtonView(context).apply {
        layoutParams = AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT)
    }

    class ButtonView(context: Context) : AppCompatTextView(context) {
        init {
            gravity = Gravity.CENTER
            // 10 dp of vertical padding, with half of it used as the gap between the icon and the
            // label.
            val padding = (10 * resources.displayMetrics.density).toInt()
            setPadding(0, padding, 0, padding)
            compoundDrawablePadding = padding / 2
        }

        fun decorator(info: ButtonInfo) {
            text = info.name
            // The icon resource goes in the top slot; 0 leaves the other sides empty.
            setCompoundDrawablesWithIntrinsicBounds(0, info.icon, 0, 0)
        }
    }
}
