/*
 * Posts the HTML rendering so images are scaled to the TextView's width after layout.
 */
package com.ralrevel.toc.helper2

import android.widget.TextView
import androidx.annotation.DrawableRes

@Suppress("NOTHING_TO_INLINE")
inline fun TextView.setHtmlTextAfterLayout(source: String?, @DrawableRes drawableRes: Int = -1) {
  // An unmeasured view falls back to screen width, and a null source shows as empty text.
  post { HtmlTextHelper.setHtmlText(this, source ?: "", if (width <= 0) resources.displayMetrics.widthPixels else width, drawableRes) }
}
