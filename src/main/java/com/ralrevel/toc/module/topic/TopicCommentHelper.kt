/*
 * Opens the comment-entry dialogs for topics and videos, and shows a small popup for choosing how
 * comments are sorted. Each dialog gets its text inputs through a Bundle of arguments and its
 * listener by direct assignment. The host activity's fragment manager comes from the callback. The
 * sort popup lists the labels in sortTypes and highlights the current one. It reports a choice
 * only when it differs from the current one, and an optional function can make room first and
 * return a delay before the popup appears.
 */
package com.ralrevel.toc.module.topic

import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.TextView

import androidx.core.widget.PopupWindowCompat

import com.privetor.activity.R
import com.ralrevel.toc.module.video.VideoCommentDialog
import com.ralrevel.toc.util.hide
import com.ralrevel.toc.util.show

import org.jetbrains.anko.dip

object TopicCommentHelper {
    /**
     * Order matters here: index 0 is the default type and the only row that draws a divider line
     * in the popup.
     */
    private val sortTypes = arrayListOf("按热度", "按时间")

    const val TYPE_TOPIC = 1
    const val TYPE_VIDEO = 2

    @Retention(AnnotationRetention.SOURCE)
    annotation class SortType {}

    val defaultSortType = sortTypes[0]

    /**
     * The dialog reads hint, uuid, commentType and comment from its arguments; hint and comment
     * may be null and are stored as null.
     */
    fun showTopicCommentDialog(callback: TopicCommentDialog.CommentCallback, comment: String?, uuid: String, commentType: Int, hint: String? = null) {
        TopicCommentDialog().apply {
            listener = callback
            arguments = Bundle().apply {
                putString("hint", hint)
                putString("uuid", uuid)
                putInt("commentType", commentType)
                putString("comment", comment)
            }
        }.show(callback.getHostActivity2().supportFragmentManager, "TopicCommentDialog")
    }

    fun showVideoCommentDialog(callback: VideoCommentDialog.CommentListener, comment: String?, uuid: String, hint: String? = null) {
        VideoCommentDialog().apply {
            listener = callback
            arguments = Bundle().apply {
                putString("hint", hint)
                putString("uuid", uuid)
                putString("comment", comment)
            }
        }.show(callback.getHostActivity().supportFragmentManager, "VideoCommentDialog")
    }

    fun showSortPopup(attch: View, sortType: String, callBack: (String) -> Unit, function: ((Int) -> Long)? = null) {
        // A sortType missing from sortTypes gives -1, so no row is highlighted and every click is
        // reported.
        val initTypeIndex = sortTypes.indexOf(sortType)
        val ctx = attch.context
        val contentView = View.inflate(ctx, R.layout.pop_topic_sort, null)
        val listView = contentView.findViewById<ListView>(R.id.list_view)
        val adapter = object : ArrayAdapter<String>(ctx, R.layout.item_topic_comment_sort_by, R.id.title, sortTypes) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
                val itemView = super.getView(position, convertView, parent)
                val txt = itemView.findViewById<TextView>(R.id.title)
                // The current type is drawn blue and the others gray.
                txt.setTextColor((if (initTypeIndex == position) 0xFF2A8CFF else 0xFF666666).toInt())
                val line = itemView.findViewById<View>(R.id.line)
                if (position == 0) {
                    line.show()
                } else {
                    line.hide()
                }
                return itemView
            }
        }
        listView.adapter = adapter
        val height = ctx.dip(94)
        val popupWindow = PopupWindow(contentView, ctx.dip(88), height, true).apply {
            isOutsideTouchable = true
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        var duration = 0L
        if (function != null) {
            val rect = Rect()
            attch.getGlobalVisibleRect(rect)
            val screenH = ctx.resources.displayMetrics.heightPixels
            // diff is how much the popup height exceeds the space below the anchor. The anchor's
            // bottom is rect.bottom when it is fully visible, otherwise rect.top plus its height.
            // Example: screenH 1920, anchor bottom 1880, popup height 282px at 3x density gives
            // diff = 282 - 40 = 242.
            val diff = height - (screenH - (if (rect.height() == attch.height) rect.bottom else rect.top + attch.height))
            if (diff > 0) {
                // The function receives the missing pixels and returns the delay in milliseconds
                // before the popup is shown, for example time for a scroll to finish.
                duration = function(diff)
            }
        }
        listView.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, dropView: View?, position: Int, id: Long) {
                popupWindow.dismiss()
                // Picking the current type only closes the popup, with no callback.
                if (position == initTypeIndex) return
                callBack(sortTypes[position])
            }

        }
        // duration stays 0 when no function is given or there is enough room, so the popup is then
        // posted without delay.
        attch.postDelayed({
            PopupWindowCompat.showAsDropDown(popupWindow, attch, ctx.dip(5), -ctx.dip(15), Gravity.RIGHT)
        }, duration)
    }

    /**
     * Scrolls only upward: if position is at or below the first visible row, nothing happens.
     */
    fun scrollListToPosition(listView: ListView, @androidx.annotation.IntRange(from = 0) position: Int) {
        if (listView.firstVisiblePosition > position) {
            listView.smoothScrollToPosition(position)
            // After 300 ms, setSelection places the row exactly, in case the smooth scroll stopped
            // short.
            listView.postDelayed({ listView.setSelection(position) }, 300)
        }
    }
}
