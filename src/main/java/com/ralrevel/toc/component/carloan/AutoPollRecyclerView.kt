/*
 * A RecyclerView that, once startPolling is called, scrolls itself one pixel on each axis every 14
 * ms and declines to consume touch events. The nested task reposts itself only while both polling
 * and enabled are true. stopPolling ends the chain by clearing the flag and removing any pending
 * post. Separately, view lookups are memoized in a lazily created map until clearCachedViews
 * empties it.
 */
package com.ralrevel.toc.component.carloan

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import java.lang.ref.WeakReference

class AutoPollRecyclerView : RecyclerView {
    private var polling = false
    private var enabled = false
    private var viewCache: HashMap<Int, View>? = null

    internal var autoPollTask: AutoPollTask = AutoPollTask(this)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    /**
     * start auto scroll
     */
    fun startPolling() {
            // Stopping first removes the pending post, so a restart never leaves two
            // self-reposting chains running together.
            if (polling) {
            stopPolling()
        }
        enabled = true
        polling = true
        postDelayed(autoPollTask, POLL_INTERVAL_MS)
    }

    fun stopPolling() {
        polling = false
        removeCallbacks(autoPollTask)
    }

    fun findCachedViewById(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }

        var view = viewCache!![id]
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }
        return view
    }

    fun clearCachedViews() {
        viewCache?.clear()
    }

    class AutoPollTask constructor(reference: AutoPollRecyclerView) : Runnable {

        /**
         * A weak hold means a queued task does not keep a detached view alive.
         */
        private val viewReference = WeakReference<AutoPollRecyclerView>(reference)

        override fun run() {
            val view = viewReference.get()
            if (view != null && view.polling && view.enabled) {
                view.scrollBy(1, 1)
                view.postDelayed(view.autoPollTask, POLL_INTERVAL_MS)
            }
        }
    }


    override fun onTouchEvent(e: MotionEvent): Boolean {
        return false
    }

    companion object {
        private const val POLL_INTERVAL_MS = 14L
    }
}
