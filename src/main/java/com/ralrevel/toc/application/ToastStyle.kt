/*
 * Toast view factory that gives every toast a white 14sp text on a rounded, partly transparent
 * black background.
 */
package com.ralrevel.toc.application

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import com.dranotia.toasty.ToastView
import com.dranotia.toasty.ToastViewFactory
import com.dranotia.toasty.view.ToastContent
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.textColor
import org.jetbrains.anko.verticalPadding

/**
 * Toast样式
 */
class ToastStyle : ToastViewFactory() {
    override fun createView(activity: Activity?): ToastContent {
        //使用TextView为toast的主体内容
        val view = ToastView(activity).apply {
            textSize = 14f
            // The dip function converts dp to pixels for this view's display density, so the
            // padding scales with the screen.
            verticalPadding = dip(5)
            horizontalPadding = dip(8)

            textColor = Color.WHITE

            background = GradientDrawable().apply {
                cornerRadius = dip(4).toFloat()
                setColor(Color.BLACK)
                // An alpha of 0xC8 is 200 out of 255, so the black background is about 78% opaque.
                alpha = 0xC8
            }
        }
        return view
    }

}
