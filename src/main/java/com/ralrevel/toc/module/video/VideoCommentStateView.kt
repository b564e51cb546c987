/*
 * Builds in code a vertical, horizontally centred placeholder for a comment list, with two
 * mutually exclusive states. The empty state shows an icon and emptyText, and the error state
 * shows disconnectText and a rounded reload button. All four children are created in init with the
 * error views hidden. showEmptyState and showErrorState swap them, and callers attach the button's
 * action through setReloadListener.
 */
package com.ralrevel.toc.module.video

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.view.ViewCompat

import com.privetor.activity.R
import com.ralrevel.toc.util.color
import com.ralrevel.toc.util.hide
import com.ralrevel.toc.util.show

import org.jetbrains.anko.dip

class VideoCommentStateView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val emptyIcon = ImageView(context)
    private val emptyText = TextView(context)
    private val disconnectText = TextView(context)
    private val reloadButton = TextView(context)

    init {
        orientation = LinearLayout.VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL

        emptyIcon.setImageResource(R.drawable.icon_topic_nocomment)
        // The icon is 110dp square with 60dp above it; dip converts dp to pixels for this
        // context's density.
        addView(emptyIcon, LayoutParams(context.dip(110), context.dip(110)).apply {
            topMargin = context.dip(60)
        })

        emptyText.text = "暂无评论，快来抢沙发~"
        emptyText.textSize = 14f
        emptyText.setTextColor(context.color(R.color.gray_999999))
        addView(emptyText, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            topMargin = context.dip(20)
            bottomMargin = context.dip(20)
        })

        disconnectText.textSize = 14f
        disconnectText.text = "似乎已与网络断开连接"
        disconnectText.setTextColor(context.color(R.color.gray_999999))
        // It is hidden at construction, so the view starts in the empty state until showErrorState
        // is called.
        disconnectText.hide()
        addView(disconnectText,LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            topMargin = context.dip(100)
            bottomMargin = context.dip(20)
        })

        reloadButton.text = "重新加载"
        reloadButton.textSize = 14f
        reloadButton.setTextColor(Color.WHITE)
        reloadButton.gravity = Gravity.CENTER
        reloadButton.hide()
        // A solid fill with a 15dp corner radius, half of the 30dp button height, gives the button
        // fully rounded ends.
        ViewCompat.setBackground(reloadButton, GradientDrawable().apply {
            setColor(0xffffb300.toInt())
            cornerRadius = context.dip(15).toFloat()
        })
        addView(reloadButton, LayoutParams(context.dip(120), context.dip(30)).apply {
            bottomMargin = context.dip(60)
        })
    }

    /**
     * Hides the error views and shows the empty ones, so only one state is visible at a time.
     */
    fun showEmptyState (){
        reloadButton.hide()
        disconnectText.hide()
        emptyText.show()
        emptyIcon.show()
    }

    fun showErrorState(){
        emptyIcon.hide()
        emptyText.hide()
        reloadButton.show()
        disconnectText.show()
    }

    /**
     * Replaces any earlier listener on the reload button, which is visible only in the error
     * state.
     */
    fun setReloadListener(l : View.OnClickListener){
        reloadButton.setOnClickListener(l)
    }

}
