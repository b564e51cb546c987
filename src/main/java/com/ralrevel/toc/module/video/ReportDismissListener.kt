/*
 * When the attached dialog is dismissed, stops any page load in the report web view and then
 * destroys that web view.
 */
package com.ralrevel.toc.module.video

import android.content.DialogInterface

import com.ralrevel.toc.component.VideoReportWebView

internal class ReportDismissListener(private val webView: VideoReportWebView) :
    DialogInterface.OnDismissListener {
  override fun onDismiss(dialog: DialogInterface) {
    webView.stopLoading()
    webView.destroy()
  }
}
