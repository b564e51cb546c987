/*
 * Tencent smtt WebView configured for zoomable, JavaScript-enabled pages. Its hasScrollTop flag is
 * written by page script through the baseJavascript bridge, and it is set to true when a load
 * error is reported.
 */
package com.ralrevel.toc.component

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.webkit.JavascriptInterface
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient

class VideoReportWebView : WebView {
    var hasScrollTop = false

    constructor(context: Context?) : this(context, null)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        view.overScrollMode = View.OVER_SCROLL_ALWAYS
        webViewClient = object : WebViewClient() {
            // Returning false lets the WebView load every navigated URL itself instead of handing
            // it to the app.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                return false
            }

            override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                super.onReceivedError(view, errorCode, description, failingUrl)
                // A failed load sets the flag true, the same value the page sends when it reports
                // being at the top.
                hasScrollTop = true
            }
        }
        settings.run {

            layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
            //是否可以缩放
            setSupportZoom(true)
            //是否显示缩放按钮
            setBuiltInZoomControls(true)
            // Wide viewport together with overview mode lays pages out at their declared width and
            // zooms out to fit the screen.
            setUseWideViewPort(true)
            setSupportMultipleWindows(false)
            //是否使用overview mode加载页面
            setLoadWithOverviewMode(true)
            //启用缓存
            setAppCacheEnabled(true)
            setDomStorageEnabled(true)
            setJavaScriptEnabled(true)
            setPluginState(WebSettings.PluginState.ON_DEMAND)
        }
        addJavascriptInterface(ScrollBridge(), "baseJavascript")
    }

    inner class ScrollBridge {
        /**
         * Page script calls baseJavascript.hasScrollToTop(bool); this annotation is what exposes
         * the method to JavaScript.
         */
        @JavascriptInterface
        fun hasScrollToTop(scrolledToTop: Boolean) {
            hasScrollTop = scrolledToTop
        }
    }
}
