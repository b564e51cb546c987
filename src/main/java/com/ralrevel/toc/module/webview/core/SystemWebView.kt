/*
 * Wraps one platform android.webkit.WebView behind WebViewHost, so callers can handle page
 * loading, navigation, lifecycle and JavaScript bridges without touching the engine type. The
 * WebView is created and configured once at construction, and most methods simply forward to it.
 * setWebViewClient and setWebChromeClient wrap the caller's callbacks in anonymous platform
 * clients that pass each event on, with the WebView handed over as a plain View. Certificate
 * errors and geolocation prompts are settled here and never reach the caller. Each set call
 * replaces the client installed before it, and after destroy() the wrapped view must not be used
 * again.
 */
package com.ralrevel.toc.module.webview.core

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.view.View
import android.webkit.DownloadListener
import android.webkit.GeolocationPermissions
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.annotation.Keep
import androidx.annotation.RequiresApi

/**
 * 使用系统 WebView 的封装。
 */
@SuppressLint("SetJavaScriptEnabled")
class SystemWebView(context: Context) : WebViewHost {

    /**
     * These settings apply to every page this instance loads: the HTTP cache is never consulted,
     * JavaScript, DOM storage and geolocation are on, zoom is off, and scripts may open windows
     * without a user gesture.
     */
    private val webView: WebView = WebView(context).apply {
        // setWebContentsDebuggingEnabled exists only from API 19, so older devices skip the call
        // and keep their default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(false)
        }
        settings.apply {
            cacheMode = WebSettings.LOAD_NO_CACHE
            javaScriptEnabled = true
            // Together with loadWithOverviewMode, this makes the view honor the page's viewport
            // meta tag and zoom out a page wider than the view until it fits the width.
            useWideViewPort = true
            loadWithOverviewMode = true
            setSupportZoom(false)
            domStorageEnabled = true
            setGeolocationEnabled(true)
            javaScriptCanOpenWindowsAutomatically = true
            // mixedContentMode exists from API 21. Compatibility mode lets an HTTPS page load some
            // insecure subresources, such as images, while others stay blocked.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            }
        }
    }

    override fun loadUrl(url: String?) {
        webView.loadUrl(url)
    }

    override fun stopLoading() {
        webView.stopLoading()
    }

    override fun reload() {
        webView.reload()
    }

    override fun getView(): View = webView

    @SuppressLint("JavascriptInterface")
    override fun addJavascriptInterface(obj: Any, name: String) {
        webView.addJavascriptInterface(obj, name)
    }

    override fun removeJavascriptInterface(name: String) {
        webView.removeJavascriptInterface(name)
    }

    override fun onResume() {
        webView.onResume()
    }

    override fun onPause() {
        webView.onPause()
    }

    /**
     * Each call builds and installs a new platform client, replacing any earlier one; events this
     * client does not override keep the platform's default behavior.
     */
    override fun setWebChromeClient(chromeClient: WebViewHost.WebChromeCallback) {
        val client = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView?, title: String?) {
                chromeClient.onReceivedTitle(view, title)
            }

            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                chromeClient.onProgressChanged(view, newProgress)
            }

            // No public WebChromeClient method has this signature, so this is not an override;
            // @Keep stops code shrinking from removing or renaming it, so the method can still be
            // found by name.
            @Keep
            fun openFileChooser(uploadFile: ValueCallback<Uri>?, acceptType: String?) {
                chromeClient.openFileChooser(uploadFile, acceptType)
            }

            // Only the accept types are taken from the chooser params, and they are null when
            // params is null. The Boolean goes back to the engine unchanged; true means the
            // callback now owns filePathCallback and must complete it.
            @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
            override fun onShowFileChooser(
                webView: WebView?,
                filePathCallback: ValueCallback<Array<Uri>>?,
                fileChooserParams: FileChooserParams?
            ): Boolean {
                return chromeClient.onShowFileChooser(
                    webView,
                    filePathCallback,
                    fileChooserParams?.acceptTypes
                )
            }

            // Grants location access to every requesting origin without asking the user; the final
            // false means the grant is not retained, so later requests prompt again.
            override fun onGeolocationPermissionsShowPrompt(
                origin: String?,
                callback: GeolocationPermissions.Callback?
            ) {
                callback?.invoke(origin, true, false)
            }

            // callback has the platform CustomViewCallback type, so this call resolves to the
            // matching onShowCustomView overload in WebChromeCallback.
            override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
                chromeClient.onShowCustomView(view, callback)
            }

            override fun onHideCustomView() {
                chromeClient.onHideCustomView()
            }
        }
        webView.webChromeClient = client
    }

    /**
     * Replaces any earlier listener; the engine's five download values are passed by name,
     * unchanged and unfiltered.
     */
    override fun setDownloadListener(listener: WebViewHost.DownloadCallback) {
        webView.setDownloadListener(DownloadListener { url, userAgent, contentDisposition, mimetype, contentLength ->
            listener.onDownloadStart(
                url = url,
                userAgent = userAgent,
                contentDisposition = contentDisposition,
                mimetype = mimetype,
                contentLength = contentLength
            )
        })
    }

    override fun setWebViewClient(webViewClient: WebViewHost.WebViewClientCallback) {
        val client = object : WebViewClient() {
            // The caller's Boolean decides the outcome: true keeps the WebView from loading url
            // itself, false lets it load.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                return webViewClient.shouldOverrideUrlLoading(view, url)
            }

            override fun onReceivedError(
                view: WebView?,
                errorCode: Int,
                description: String?,
                failingUrl: String?
            ) {
                webViewClient.onReceivedError(view, errorCode, description, failingUrl)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                webViewClient.onPageFinished(view, url)
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                webViewClient.onPageStarted(view, url, favicon)
            }

            override fun onReceivedSslError(
                view: WebView?,
                handler: SslErrorHandler?,
                error: SslError?
            ) {
                // Any certificate error cancels the load. cancel() returns Unit, which is not
                // null, so the super call runs only when handler is null.
                handler?.cancel() ?: super.onReceivedSslError(view, handler, error)
            }
        }
        webView.webViewClient = client
    }

    override fun canGoBack(): Boolean = webView.canGoBack()

    override fun goBack() {
        webView.goBack()
    }

    /**
     * Loading is stopped first, then the view is detached from any ViewGroup parent, because the
     * platform expects a WebView to be out of the view hierarchy before destroy(). With no parent,
     * the detach step does nothing.
     */
    override fun destroy() {
        webView.stopLoading()
        (webView.parent as? android.view.ViewGroup)?.removeView(webView)
        webView.destroy()
    }
}
