/*
 * Adds spacing between the items of a horizontal LinearLayoutManager list: 15dp before the first
 * item, 15dp after the last, and 10dp after every other item. Vertical lists and other layout
 * managers get no offsets.
 */
package com.ralrevel.toc.module.carloan

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.jetbrains.anko.dip

class LoanChannelItemDec : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        (parent.layoutManager as? LinearLayoutManager)?.apply {
            val space = view.context.dip(10)
            val position = parent.getChildAdapterPosition(view)
            if (orientation == LinearLayoutManager.HORIZONTAL) {
                // A single-item list only takes this branch, so it gets 15dp on the left and 10dp
                // on the right.
                if (position == 0) {
                    outRect.left = view.context.dip(15)
                } else if (position == itemCount - 1) {
                    outRect.right = view.context.dip(15)
                    return
                }
                outRect.right = space
            }
        }

    }
}
