/*
 * On each touch, decides whether the web view's parents may intercept it, using either
 * hasScrollTop or upward scrollability.
 */
package com.ralrevel.toc.module.video

import android.view.MotionEvent
import android.view.View

import com.ralrevel.toc.component.VideoReportWebView

internal class ReportTouchListener(
    private val useScrollTop: Boolean,
    private val webView: VideoReportWebView
) : View.OnTouchListener {
  override fun onTouch(v: View?, event: MotionEvent?): Boolean {
    if (useScrollTop) {
      webView.requestDisallowInterceptTouchEvent(!webView.hasScrollTop)
    } else {
      webView.requestDisallowInterceptTouchEvent(webView.canScrollVertically(-1))
    }
    // Returns false, so the touch is never consumed here.
    return false
  }
}
