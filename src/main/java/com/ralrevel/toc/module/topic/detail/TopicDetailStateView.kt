/*
 * An overlay that shows either a deleted-content message or a bad-network screen with a reload
 * button. Both layouts are inflated into this FrameLayout once, at construction, and the container
 * starts hidden. Each show method makes the container visible and then toggles the two children so
 * that only one is shown. hideState hides only the container and leaves the children's visibility
 * as it was.
 */
package com.ralrevel.toc.module.topic.detail

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.privetor.activity.R
import com.ralrevel.toc.util.hide
import com.ralrevel.toc.util.show

class TopicDetailStateView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val deletedView: View
    private val badNetworkView: View

    init {
        deletedView = LayoutInflater.from(context).inflate(R.layout.layout_topic_comment_deleted, this, true)
            .findViewById(R.id.deleted)

        badNetworkView = LayoutInflater.from(context).inflate(R.layout.bad_network, this, true)
            .findViewById(R.id.bad_network)

        hide()

    }

    /**
     * Passing null removes the reload listener.
     */
    fun setReloadClick(click: View.OnClickListener?) {
        badNetworkView.findViewById<View>(R.id.reload).setOnClickListener(click)
    }

    fun showBadNetwork() {
        show()
        badNetworkView.show()
        deletedView.hide()
    }

    fun showDeleted() {
        show()
        // The label is set again on every call, so a caller that changed it earlier gets the fixed
        // deleted text back.
        deletedView.findViewById<TextView>(R.id.tv_label).apply {
            text = "该内容已被删除"
        }
        badNetworkView.hide()
        deletedView.show()
    }

    fun hideState() {
        hide()
    }
}
