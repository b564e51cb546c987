/*
 * A text view that switches on each click between a collapsed state, cut to collapsedLines with an
 * end ellipsis, and a full state. A click only switches when canExpand lays the text out at
 * textMaxWidth, or else the measured width, and finds more lines than collapsedLines. applyLines
 * sets the line limit and ellipsis for the current state, and the callback hears each change.
 */
package com.ralrevel.toc.component

import android.content.Context
import android.os.Build
import android.text.Layout
import android.text.StaticLayout
import android.text.TextUtils
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * 可展开的文本：超过 maxLines 行时先收起（末尾省略），点击展开全文，再点收起
 */
class ExpandableTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    interface OpenCloseCallback {
        /** 收起 → 展开 */
        fun under2over()

        /** 展开 → 收起 */
        fun over2under()
    }

    private var textMaxWidth = 0
    /**
     * maxLines is -1 when no line limit is set, and that becomes no limit.
     */
    private var collapsedLines = maxLines.takeIf { it >= 0 } ?: Int.MAX_VALUE
    private var expanded = false
    private var callback: OpenCloseCallback? = null

    init {
        applyLines()
        setOnClickListener {
            // Text that fits in collapsedLines ignores clicks.
            if (!canExpand()) return@setOnClickListener
            expanded = !expanded
            applyLines()
            if (expanded) callback?.under2over() else callback?.over2under()
        }
    }

    /** Width (px) the text is laid out in, to know whether it needs more than maxLines. */
    fun setTextMaxWidth(width: Int) {
        textMaxWidth = width
    }

    /**
     * Outside calls only change the collapsed limit; applyLines decides what super actually gets.
     */
    override fun setMaxLines(maxLines: Int) {
        collapsedLines = maxLines
        applyLines()
    }

    /**
     * New text always starts collapsed.
     */
    fun setOriginalText(text: CharSequence?) {
        expanded = false
        setText(text)
        applyLines()
    }

    fun setOpenAndCloseCallback(callback: OpenCloseCallback?) {
        this.callback = callback
    }

    private fun canExpand(): Boolean {
        val content = text ?: return false
        // Before layout the measured width is 0, so without setTextMaxWidth clicks do nothing
        // until the view is measured.
        val width = if (textMaxWidth > 0) textMaxWidth else measuredWidth
        if (width <= 0) return false
        val layout = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StaticLayout.Builder.obtain(content, 0, content.length, paint, width).build()
        } else {
            @Suppress("DEPRECATION")
            StaticLayout(content, paint, width, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false)
        }
        // Example: with collapsedLines 3, text laid out in 4 lines can expand, and text in 3 lines
        // cannot.
        return layout.lineCount > collapsedLines
    }

    private fun applyLines() {
        if (expanded) {
            // Int.MAX_VALUE lifts the limit, and the ellipsis is removed so the full text shows.
            super.setMaxLines(Int.MAX_VALUE)
            ellipsize = null
        } else {
            super.setMaxLines(collapsedLines)
            ellipsize = TextUtils.TruncateAt.END
        }
    }
}
