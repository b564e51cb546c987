/*
 * Extends LinearLayoutManager into a pager that shows one item at a time, using a PagerSnapHelper
 * and reporting page changes to a PageChangeListener. The first selection is reported once, when
 * the child at the target position attaches. Later selections come from the snapped view when
 * scrolling goes idle, each preceded by a release callback that carries the scroll direction.
 * currentPos holds the last reported page, and resetTargetPosition sets both it and the initial
 * target.
 */
package com.ralrevel.toc.module.video

import android.content.Context
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

class VideoLayoutManager : LinearLayoutManager, RecyclerView.OnChildAttachStateChangeListener {
    var pageListener: PageChangeListener? = null
    var tag: Int = 0
    var position: Int = 0
    var consume = true
    var currentPos = -1
    var snapHelper: PagerSnapHelper? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, orientation: Int, reverseLayout: Boolean) : super(context, orientation, reverseLayout) {
        snapHelper = PagerSnapHelper()
    }

    fun setPageChangeListener(pageListener: PageChangeListener) {
        this.pageListener = pageListener
    }

    fun resetTargetPosition(position: Int) {
        this.position = position
        currentPos = position
    }

    override fun onAttachedToWindow(view: RecyclerView) {
        super.onAttachedToWindow(view)
        view.addOnChildAttachStateChangeListener(this)
        snapHelper!!.attachToRecyclerView(view)
    }

    override fun onChildViewAttachedToWindow(view: View) {
        val pos = getPosition(view)
        // consume is never set back to true here, so this initial report fires at most once per
        // instance.
        if (position == pos && consume) {
            pageListener?.onPageSelected(pos, false)
            consume = false
        }
    }

    override fun onChildViewDetachedFromWindow(view: View) {
    }

    override fun onScrollStateChanged(state: Int) {
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            val view: View = snapHelper?.findSnapView(this) ?: return
            val pos = getPosition(view)
            if (pos == currentPos) return
            // Example: snapping from page 2 to page 3 reports onPageReleased(true, 2), then
            // onPageSelected(3, whether 3 is the last item).
            if (pos > currentPos)
                pageListener?.onPageReleased(true, currentPos)
            else
                pageListener?.onPageReleased(false, currentPos)
            pageListener?.onPageSelected(pos, pos == itemCount - 1)
            currentPos = pos
        }
        super.onScrollStateChanged(state)
    }
}
