/*
 * An empty-state view for the refresh list. It shows a centred grey message placed 50dp from the
 * top on a white background. Only `setEmptyText` changes anything. The action-text and image
 * setters ignore their arguments and return the view so calls can still be chained.
 */
package com.ralrevel.toc.module.assess.history.search.result

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.privetor.component.refresh.interfaces.NoDataLayout
import org.jetbrains.anko.dip

class SearchNodateLayout : NoDataLayout {

    private val messageView: TextView

    /**
     * The shorter constructors pass null attributes and a zero style to the three-argument
     * constructor, which builds the view.
     */
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        messageView = TextView(context).apply {
            gravity = Gravity.CENTER
            textSize = 14f
            text = "暂无搜索结果"
            setTextColor(0xFF999999.toInt())
        }

        val layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // `dip(50)` turns 50dp into pixels for the device density.
        layoutParams.topMargin = context.dip(50)
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL)

        // The text view is the layout's only child added here.
        addView(messageView, layoutParams)
        setBackgroundColor(0xFFFFFFFF.toInt())
    }

    /**
     * A null message leaves the view with no text.
     */
    override fun setEmptyText(message: String?): NoDataLayout {
        messageView.text = message
        return this
    }

    override fun setEmptyActionText(subtitle: String?): NoDataLayout {
        return this
    }

    override fun setEmptyImage(imageRes: Int): NoDataLayout {
        return this
    }


}
