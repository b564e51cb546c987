/*
 * Shows a small round label in a PopupWindow over the activity's content view and lets the user
 * drag it. When the user releases after a drag, it slides the label to the nearer horizontal
 * screen edge. Call attach before show: show builds the popup from the stored context, then posts
 * itself as a Runnable to the anchor view, and run places the popup at the saved position.
 * position is the shared state. createPopup sets its start point, and dragging and the edge
 * animation rewrite it through updatePosition. The running animator is kept in the content view's
 * tag so that a new touch or animation can cancel it. setDismissed controls whether show may do
 * anything.
 */
package com.ralrevel.toc.module.vin.correct_vin

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Point
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.animation.OvershootInterpolator
import android.widget.PopupWindow
import android.widget.TextView

import com.privetor.activity.R

import org.jetbrains.anko.dip
import org.jetbrains.anko.padding
import org.jetbrains.anko.textColorResource

import kotlin.math.abs

/**
 * 可拖动的悬浮标签
 */
class DraggablePopup : Runnable {

    private val enabled = true

    private val animationEnabled = true

    private val edgeMarginDp = 15f

    private val position = Point()

    private lateinit var context: Context

    private var popupWindow: PopupWindow? = null

    private var anchorView: View? = null

    private var clickListener: View.OnClickListener? = null

    /**
     * While true, show returns at once; only setDismissed changes it.
     */
    private var dismissed = false

    fun attach(activity: Activity) = apply {
        if (!enabled) return@apply
        anchorView = activity.findViewById(android.R.id.content)
        context = activity
    }

    fun setOnClickListener(listener: View.OnClickListener) = apply {
        clickListener = listener
    }

    /**
     * Runs from the anchor view's queue after show posts it, so popupWindow has already been
     * created by then.
     */
    override fun run() {
        popupWindow!!.showAtLocation(anchorView, Gravity.NO_GRAVITY, position.x, position.y)
    }

    fun show() {
        if (dismissed) {
            return
        }
        if (!enabled) {
            return
        }
        if (popupWindow == null) {
            createPopup()
        }
        if (popupWindow?.isShowing == false) {
            anchorView?.post(this)
        }
    }

    fun setDismissed(dismissed: Boolean) {
        this.dismissed = dismissed
        if (dismissed) {
            dismiss()
        } else {
            show()
        }
    }

    /**
     * Removes a pending posted run so the popup cannot appear after dismissal, then hides the
     * window; the PopupWindow object is kept for a later show.
     */
    fun dismiss() {
        anchorView?.removeCallbacks(this)
        popupWindow?.dismiss()
    }

    @SuppressLint("SetTextI18n")
    private fun createPopup() {
        val textView: TextView = TextView(context).apply {
            textSize = 11f
            gravity = Gravity.CENTER
            textColorResource = R.color.white
            maxLines = 2
            val drawable = GradientDrawable()
            drawable.setColor(0xE6FF6600.toInt())
            drawable.shape = GradientDrawable.OVAL
            padding = dip(5)
            background = drawable
            setOnClickListener(clickListener)
            text = "纠错\n有奖"
        }

        // The label is a fixed 49dp square whose start point is 15dp from the left and 119dp above
        // the bottom of the screen height in pixels.
        val w = context.dip(49)
        val h = context.dip(49)
        popupWindow = PopupWindow(textView, w, h, false)
        textView.setOnTouchListener(DragTouchListener())
        val y = context.resources.displayMetrics.heightPixels - context.dip(119)
        val x = context.dip(edgeMarginDp)
        position.set(x, y)
    }

    private fun updatePosition(x: Int, y: Int) {
        position.set(x, y)
        if (popupWindow?.isShowing == true) {
            // Width and height of -1 leave the window size unchanged.
            popupWindow!!.update(x, y, -1, -1, false)
        }
    }

    private fun cancelAnimation() {
        (popupWindow?.contentView?.tag as? ValueAnimator)?.run {
            if (isRunning) {
                cancel()
            }
        }
    }

    private fun animateToEdge() {
        if (!animationEnabled) return
        val popupWindow = popupWindow ?: return
        cancelAnimation()
        val screenWidth = context.resources.displayMetrics.widthPixels.toFloat()
        val startX = position.x.toFloat()
        val midPoint = screenWidth / 2f
        // Chooses the edge from the popup's centre: on a 1080-pixel-wide screen the midpoint is
        // 540, so a 147-pixel popup at x=450 has its centre at 523.5 and goes left.
        val targetX = if ((startX + popupWindow.width / 2f) > midPoint) {
            screenWidth.toInt() - context.dip(edgeMarginDp) - popupWindow.width
        } else {
            context.dip(edgeMarginDp)
        }

        // Duration scales with distance at 500 ms per half screen: moving 400 pixels on that
        // screen takes 400/540*500, about 370 ms.
        val duration = ((abs(position.x - targetX)) / midPoint * 500).toLong()
        ObjectAnimator.ofInt(startX.toInt(), targetX).apply {
            this.duration = duration
            interpolator = OvershootInterpolator(1.8f)
            addUpdateListener {
                updatePosition(it.animatedValue as Int, position.y)
            }
            start()
            // Stored in the tag so cancelAnimation can find and stop it.
            popupWindow.contentView.tag = this
        }
    }

    private inner class DragTouchListener : View.OnTouchListener {
        var touchOffset = Point()
        var rawDownPoint = Point()
        var dragging = false
        val touchSlop = ViewConfiguration.get(context).scaledTouchSlop

        @SuppressLint("ClickableViewAccessibility")
        override fun onTouch(v: View?, event: MotionEvent?): Boolean {
            when (event?.action) {
                MotionEvent.ACTION_DOWN -> {
                    event.run {
                        // x and y are relative to the label, so subtracting them from the raw
                        // coordinates on MOVE keeps the finger on the same spot of the label.
                        touchOffset.set(x.toInt(), y.toInt())
                        rawDownPoint.set(rawX.toInt(), rawY.toInt())
                        dragging = false
                        cancelAnimation()
                    }
                }
                MotionEvent.ACTION_MOVE -> {
                    event.run {
                        if (!dragging) {
                            val xDiff = abs(rawX - rawDownPoint.x)
                            val yDiff = abs(rawY - rawDownPoint.y)
                            // Once movement from the down point passes the system touch slop, the
                            // gesture counts as a drag until the next down.
                            dragging = xDiff > touchSlop || yDiff > touchSlop
                        }
                        val xOrigin = (rawX - touchOffset.x).toInt()
                        val yOrigin = (rawY - touchOffset.y).toInt()
                        // The label follows the finger even before the slop is passed; only the UP
                        // handling depends on dragging.
                        updatePosition(xOrigin, yOrigin)
                        return true
                    }
                }
                MotionEvent.ACTION_UP -> {
                    if (dragging) {
                        animateToEdge()
                    }
                    // Returning false after a tap lets the view's own handling see the UP, so the
                    // click listener can fire for a tap but not after a drag.
                    return dragging
                }
            }

            return false
        }
    }
}
