/*
 * Clickable text span that opens SimpleWebViewActivity with url and title extras and draws its
 * text in orange without an underline.
 */
package com.ralrevel.toc.helper

import android.content.Context
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import com.privetor.activity.R
import com.ralrevel.toc.module.webview.SimpleWebViewActivity
import com.ralrevel.toc.util.color
import org.jetbrains.anko.startActivity

class WebLinkSpan(val context: Context?, val url: String?, val title: String? = null) : ClickableSpan() {

    override fun onClick(widget: View) {
        // When context is null, a click does nothing.
        context?.startActivity<SimpleWebViewActivity>(
                "url" to url,
                "title" to title
        )
    }

    override fun updateDrawState(ds: TextPaint) {
        ds.isUnderlineText = false
        // Without a context, the color falls back to a fixed ARGB literal.
        ds.color = context?.color(R.color.orange) ?: 0xFFFF6600.toInt()
    }
}
