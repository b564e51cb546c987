/*
 * Gives every list item the same space on left, right and bottom, and only the first adapter
 * position also gets it on top, so neighbouring items are separated by exactly one space.
 */
package com.ralrevel.toc.component.itemdec

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * 列表项四周留同样的间距：首项上方一份，其余项之间一份
 */
class FullItemDecoration(private val space: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        outRect.set(space, if (position == 0) space else 0, space, space)
    }
}
