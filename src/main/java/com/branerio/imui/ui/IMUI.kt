/*
 * Shows the chat's messages in a RecyclerView above an ImInputUI, oldest first, and pages in older
 * messages when the user scrolls up past the top. The loading flag blocks repeat requests until
 * oldMsgs or allInit answers. allLoaded stops requests until a cleared reload.
 */
package com.branerio.imui.ui

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.branerio.imui.help.IMHelp
import com.branerio.imui.input.ImInputUI
import com.branerio.imui.interfaces.IMoreOldMsgListener

/**
 * The chat: the messages, oldest on top, drawn by the registered message views, and the input
 * panel below. Scrolling to the top asks the listener for older messages until [allInit].
 */
class IMUI @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private val msgs = ArrayList<Any>()
    private val list = RecyclerView(context)
    val inputUI = ImInputUI(context)
    private var moreListener: IMoreOldMsgListener? = null
    private var loading = false
    private var allLoaded = false

    init {
        orientation = VERTICAL
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount() = msgs.size

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
                object : RecyclerView.ViewHolder(FrameLayout(parent.context).apply {
                    layoutParams = RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
                }) {}

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                val container = holder.itemView as FrameLayout
                // Rows are recycled, so the previous message's view is removed before the new one
                // is added.
                container.removeAllViews()
                val msg = msgs[position]
                // Factories are tried in registration order, and the first non-null view wins. If
                // no factory knows the message, the row stays empty.
                IMHelp.viewFactories.asSequence().mapNotNull { it.create(container, msg) }.firstOrNull()
                    ?.let { container.addView(it) }
            }
        }
        list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Fires on an upward scroll that has hit the top. With no listener set, loading
                // stays false, so a listener set later can still be asked.
                if (dy < 0 && !recyclerView.canScrollVertically(-1) && !loading && !allLoaded) {
                    moreListener?.let {
                        loading = true
                        it.more()
                    }
                }
            }
        })
        // The list takes all the height that the input panel leaves over.
        addView(list, LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))
        addView(inputUI, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    fun setMoreOldMsgListener(listener: IMoreOldMsgListener?) {
        moreListener = listener
    }

    /**
     * Puts older messages above the shown ones; with clear, they replace them and the list shows
     * its end.
     */
    fun oldMsgs(old: List<Any>, clear: Boolean) {
        loading = false
        if (clear) {
            msgs.clear()
            allLoaded = false
        }
        msgs.addAll(0, old)
        list.adapter?.notifyDataSetChanged()
        if (clear) {
            // A cleared list shows its newest message, at the end.
            list.scrollToPosition(msgs.size - 1)
        } else {
            // Keeps the previously top message in view: with 20 shown and 10 older added, that
            // message moves from position 0 to 10, and position 10 is scrolled to.
            list.scrollToPosition(old.size)
        }
    }

    /** All older messages are shown; no more are asked for. */
    fun allInit() {
        loading = false
        allLoaded = true
    }
}
