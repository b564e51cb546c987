/*
 * Turns a finger lift on a nested view into a click on its ViewHolder's itemView, returning false
 * so the event is not consumed.
 */
package com.ralrevel.toc.component.home

import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView

internal class ItemTouchListener(val holder: RecyclerView.ViewHolder) : View.OnTouchListener {
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        if (event != null) {
            when (event.action) {
                MotionEvent.ACTION_UP -> holder.itemView.performClick()
            }
        }
        return false
    }
}
