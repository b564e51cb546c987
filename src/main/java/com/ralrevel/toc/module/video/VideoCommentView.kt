/*
 * Hosts a RefreshLayout as its first child and takes over touches only when that list is at its
 * top or empty. In that state, a downward drag of more than 200 pixels from the down point is
 * intercepted, so the gesture comes to this view. While this view handles the gesture, each move
 * event notifies the listener.
 */
package com.ralrevel.toc.module.video

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout
import com.privetor.component.refresh.RefreshLayout

class VideoCommentView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        FrameLayout(context, attrs, defStyleAttr) {

    var firstY = 0f
    var lastY = 0f

    private var refreshLayout: RefreshLayout? = null

    var listener: TouchMoveListener? = null
    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        // The child is found on the first touch rather than in the constructor, when no children
        // exist yet, and it must be a RefreshLayout.
        if (refreshLayout == null) {
            refreshLayout = getChildAt(0) as RefreshLayout
        }
        // 刷新布局不在顶部且列表不为空时，不拦截事件
        if (!refreshLayout!!.isAtTop && !refreshLayout!!.list.isEmpty()) {
            return super.onInterceptTouchEvent(event)
        }
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                firstY = event.y
            }
            MotionEvent.ACTION_MOVE -> {
                lastY = event.y
                val moveY = lastY - firstY
                // A positive moveY means the finger moved down: a down at y=100 and a move to
                // y=350 give 250, so the gesture is taken.
                if (moveY > 200) {
                    return true
                }
            }
        }

        return super.onInterceptTouchEvent(event)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Only move events are reported, and only those that reach this view, such as after
        // interception.
        if (event.action == MotionEvent.ACTION_MOVE) {
            listener?.onMove()
        }
        return super.onTouchEvent(event)
    }

    interface TouchMoveListener {
        fun onMove()
    }
}
