package com.branerio.imui.ui

import android.os.SystemClock
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide

fun View.gone() {
    visibility = View.GONE
}

fun View.show() {
    visibility = View.VISIBLE
}

fun View.isShow(show: Boolean) {
    visibility = if (show) View.VISIBLE else View.GONE
}

/**
 * Cancels a pending image load of this view and empties it.
 */
fun ImageView.clear() {
    Glide.clear(this)
    setImageDrawable(null)
}

/**
 * A click listener that ignores clicks coming within 500 ms of the last one it took.
 */
fun View.singleClick(action: (View) -> Unit) {
    var last = 0L
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        if (now - last >= 500) {
            last = now
            action(it)
        }
    }
}
