/*
 * SpannableStringBuilder with chainable appends that attach every given span object to just the
 * text they append. It then sets itself as a TextView's text, optionally making clickable spans
 * respond to taps.
 */
package com.ralrevel.toc.helper2

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.widget.TextView

/**
 * SpanTextBuilder provides a simple API to build Spannable text.
 */
class SpanTextBuilder : SpannableStringBuilder {
  /**
   * With INCLUSIVE_EXCLUSIVE, text later inserted at a span's start joins that span, but text
   * inserted at its end does not.
   */
  private val spanFlags: Int

  constructor() : super() {
    spanFlags = Spannable.SPAN_INCLUSIVE_EXCLUSIVE
  }

  constructor(text: CharSequence?) : super(text) {
    spanFlags = Spannable.SPAN_INCLUSIVE_EXCLUSIVE
  }

  fun appendSpan(sequence: CharSequence?, vararg whats: Any): SpanTextBuilder {
    if (sequence == null || sequence.isEmpty()) return this
    // Spans cover [start, length). For example, appending "cd" to "ab" makes every span run from 2
    // to 4. Null or empty input returns earlier, so no zero-length span is created.
    val start = length
    append(sequence)
    for (what in whats) {
      setSpan(what, start, length, spanFlags)
    }
    return this
  }

  /**
   * 不带span
   */
  fun appendText(sequence: CharSequence?): SpanTextBuilder {
    if (sequence == null || sequence.isEmpty()) return this
    append(sequence)
    return this
  }

  fun appendChar(c: Char): SpanTextBuilder {
    append(c)
    return this
  }

  fun applyTo(view: TextView?) {
    view?.text = this
  }

  fun applyToWithLinks(view: TextView?) {
    applyTo(view)
    // LinkMovementMethod lets ClickableSpans receive taps, and the transparent highlight hides the
    // tap colour.
    view?.movementMethod = LinkMovementMethod.getInstance()
    view?.highlightColor = Color.TRANSPARENT
  }
}
