/*
 * An X5 WebViewClient that returns false from shouldOverrideUrlLoading, so the web view loads
 * every URL itself; page-finished handling stays at the default.
 */
package com.ralrevel.toc.module.topic.detail

import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient

class PageViewClient internal constructor() : WebViewClient() {

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        return false
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
    }
}
