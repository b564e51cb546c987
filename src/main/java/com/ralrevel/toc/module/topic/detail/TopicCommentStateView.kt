/*
 * A vertical, horizontally centered layout that builds its own children in code. An image and a
 * message make up the empty state, and a network error text plus a rounded reload button make up
 * the failure state. Only the empty pair starts visible. showEmptyState and showReloadState each
 * hide one pair and show the other, so one state is on screen at a time.
 */
package com.ralrevel.toc.module.topic.detail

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
import com.ralrevel.toc.util.getColorCompat
import com.ralrevel.toc.util.hide
import com.ralrevel.toc.util.show

import org.jetbrains.anko.dip

class TopicCommentStateView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {
    private val emptyTextView: TextView
    private val networkErrorText: TextView
    private val reloadButton: TextView

    private val emptyImage: ImageView

    /**
     * Children are added in this order: image, empty text, error text, reload button, which fixes
     * their top-to-bottom stacking.
     */
    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL

        emptyImage = ImageView(context).apply {
            this@TopicCommentStateView.addView(this, LayoutParams(context.dip(110), context.dip(110)).apply {
                topMargin = context.dip(20)
            })
            setImageResource(R.drawable.icon_topic_nocomment)
        }

        emptyTextView = TextView(context).apply {
            this@TopicCommentStateView.addView(this, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
                topMargin = context.dip(20)
                bottomMargin = context.dip(20)
            })
            text = "暂无评论，快来抢沙发~"
            textSize = 14f
            setTextColor(context.getColorCompat(R.color.gray_999999))
        }

        networkErrorText = TextView(context).apply {
            this@TopicCommentStateView.addView(this, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
                topMargin = context.dip(60)
                bottomMargin = context.dip(20)
            })
            textSize = 14f
            text = "似乎已与网络断开连接"
            setTextColor(context.getColorCompat(R.color.gray_999999))
            // Starts hidden so that a new view shows the empty state until showReloadState is
            // called.
            hide()
        }

        reloadButton = TextView(context).apply {
            this@TopicCommentStateView.addView(this, LayoutParams(context.dip(120), context.dip(30)).apply {
                bottomMargin = context.dip(60)
            })
            text = "重新加载"
            textSize = 14f
            hide()
            setTextColor(Color.WHITE)
            gravity = Gravity.CENTER
            val bg = GradientDrawable().apply {
                setColor(0xFFFFB300.toInt())
                // A radius of 15dp is half the 30dp button height, giving fully rounded ends.
                cornerRadius = context.dip(15).toFloat()
            }
            ViewCompat.setBackground(this, bg)
        }
    }

    fun showEmptyState() {
        reloadButton.hide()
        networkErrorText.hide()
        emptyTextView.show()
        emptyImage.show()
    }

    fun showReloadState() {
        emptyImage.hide()
        emptyTextView.hide()
        reloadButton.show()
        networkErrorText.show()
    }

    /**
     * Each call replaces the previous listener. A click does not switch states by itself, so the
     * caller must call one of the show methods.
     */
    fun setReloadListener(listener: View.OnClickListener) {
        reloadButton.setOnClickListener(listener)
    }
}
