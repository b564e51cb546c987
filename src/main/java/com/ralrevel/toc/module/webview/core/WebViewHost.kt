/*
 * Declares an engine-neutral surface for a WebView wrapper, plus nested callback interfaces that
 * carry page, chrome and download events back to the caller. Events are typed with View rather
 * than either engine's WebView class, so the same callback objects can be handed to either
 * wrapper.
 */
package com.ralrevel.toc.module.webview.core

import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient

/**
 * 抽象 WebView 实现，屏蔽系统内核与 X5 的差异。
 */
interface WebViewHost {

    fun getView(): View
    fun loadUrl(url: String?)
    fun setWebViewClient(webViewClient: WebViewClientCallback)
    fun setWebChromeClient(chromeClient: WebChromeCallback)
    fun setDownloadListener(listener: DownloadCallback)
    fun addJavascriptInterface(obj: Any, name: String)
    fun removeJavascriptInterface(name: String)
    fun reload()
    fun stopLoading()
    fun onResume()
    fun onPause()
    fun canGoBack(): Boolean
    fun goBack()
    fun destroy()

    interface WebViewClientCallback {
        fun shouldOverrideUrlLoading(view: View?, url: String?): Boolean
        fun onPageStarted(view: View?, url: String?, favicon: Bitmap?)
        fun onPageFinished(view: View?, url: String?)
        fun onReceivedError(view: View?, errorCode: Int, description: String?, failingUrl: String?)
    }

    interface WebChromeCallback {
        fun onProgressChanged(view: View?, newProgress: Int)
        fun onReceivedTitle(view: View?, title: String?)
        /**
         * The two overloads take each engine's own custom-view callback type, and the wrapper's
         * argument type selects one of them; both default to doing nothing, so an implementer
         * overrides only the ones for the engines in use.
         */
        fun onShowCustomView(view: View?, callback: WebChromeClient.CustomViewCallback?) {}
        fun onShowCustomView(view: View?, callback: IX5WebChromeClient.CustomViewCallback?) {}
        fun onHideCustomView() {}
        /**
         * Single-file chooser entry with a no-op default; only the system engine wrapper forwards
         * to it.
         */
        fun openFileChooser(uploadFile: ValueCallback<Uri>?, acceptType: String?) {}
        /**
         * Has no default, so every implementation must decide; the returned Boolean is handed back
         * to the engine as is.
         */
        fun onShowFileChooser(
            webView: View?,
            filePathCallback: android.webkit.ValueCallback<Array<Uri>>?,
            acceptTypes: Array<String>?
        ): Boolean
    }

    /**
     * Every value, contentLength included, arrives exactly as the engine reported it.
     */
    interface DownloadCallback {
        fun onDownloadStart(
            url: String?,
            userAgent: String?,
            contentDisposition: String?,
            mimetype: String?,
            contentLength: Long
        )
    }
}
