/*
 * Wraps one X5 SDK WebView behind WebViewHost, so the same callers and callback objects work with
 * the X5 engine. Construction creates and configures the engine view, and navigation and lifecycle
 * methods forward to it directly. setWebViewClient and setWebChromeClient install anonymous X5
 * clients that pass events to the caller's callbacks, with the X5 view handed over as a View; each
 * call replaces the earlier client. Certificate errors are settled here, while geolocation prompts
 * go to X5's default handling. After destroy() stops loading, detaches the view and destroys it,
 * the instance must not be used again.
 */
package com.ralrevel.toc.module.webview.core

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.view.View
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient
import com.tencent.smtt.export.external.interfaces.SslError
import com.tencent.smtt.export.external.interfaces.SslErrorHandler
import com.tencent.smtt.sdk.DownloadListener
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient

@SuppressLint("SetJavaScriptEnabled")
class X5WebView(context: Context) : WebViewHost {

    /**
     * Uses the same settings as the system wrapper: no HTTP cache, JavaScript and DOM storage on,
     * zoom off, geolocation enabled, and scripts may open windows. Content debugging is switched
     * off through X5's static call, with no API-level check.
     */
    private val webView: WebView = WebView(context).apply {
        WebView.setWebContentsDebuggingEnabled(false)
        settings.apply {
            cacheMode = WebSettings.LOAD_NO_CACHE
            javaScriptEnabled = true
            useWideViewPort = true
            loadWithOverviewMode = true
            setSupportZoom(false)
            domStorageEnabled = true
            setGeolocationEnabled(true)
            javaScriptCanOpenWindowsAutomatically = true
            // Applied only on API 21 and later and passed the platform constant; compatibility
            // mode lets HTTPS pages load some insecure subresources while others stay blocked.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE)
            }
        }
    }

    override fun loadUrl(url: String?) {
        webView.loadUrl(url)
    }

    override fun getView(): View = webView

    override fun addJavascriptInterface(obj: Any, name: String) {
        webView.addJavascriptInterface(obj, name)
    }

    override fun removeJavascriptInterface(name: String) {
        webView.removeJavascriptInterface(name)
    }

    override fun reload() {
        webView.reload()
    }

    override fun stopLoading() {
        webView.stopLoading()
    }

    override fun onResume() {
        webView.onResume()
    }

    override fun onPause() {
        webView.onPause()
    }

    /**
     * Each call builds and installs a new X5 client; events it does not override keep X5's
     * defaults, and WebChromeCallback.openFileChooser is never called from this engine.
     */
    override fun setWebChromeClient(chromeClient: WebViewHost.WebChromeCallback) {
        webView.webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView?, title: String?) {
                chromeClient.onReceivedTitle(view, title)
            }

            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                chromeClient.onProgressChanged(view, newProgress)
            }

            override fun onShowFileChooser(
                webView: WebView?,
                filePathCallback: ValueCallback<Array<Uri>>?,
                fileChooserParams: FileChooserParams?
            ): Boolean {
                // The interface expects the platform ValueCallback type, so the X5 callback is
                // cast to it. Accept types are null when no params arrive, and the Boolean goes
                // back to X5 unchanged.
                return chromeClient.onShowFileChooser(
                    webView,
                    filePathCallback as android.webkit.ValueCallback<Array<Uri>>?,
                    fileChooserParams?.acceptTypes
                )
            }

            override fun onHideCustomView() {
                chromeClient.onHideCustomView()
            }

            // The X5 callback type selects the IX5WebChromeClient overload of onShowCustomView in
            // WebChromeCallback.
            override fun onShowCustomView(
                view: View?,
                callback: IX5WebChromeClient.CustomViewCallback?
            ) {
                chromeClient.onShowCustomView(view, callback)
            }

            // Leaves the prompt to X5's default handling instead of granting it here, so the
            // caller's callbacks never see it.
            override fun onGeolocationPermissionsShowPrompt(
                origin: String?,
                callback: GeolocationPermissionsCallback?
            ) {
                super.onGeolocationPermissionsShowPrompt(origin, callback)
            }
        }
    }

    /**
     * Replaces any earlier listener; the five download values reach the callback by name,
     * unchanged.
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
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                return webViewClient.shouldOverrideUrlLoading(view, url)
            }

            // X5's default onPageStarted runs before the caller's callback sees the event.
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                webViewClient.onPageStarted(view, url, favicon)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                webViewClient.onPageFinished(view, url)
            }

            override fun onReceivedError(
                view: WebView?,
                errorCode: Int,
                description: String?,
                failingUrl: String?
            ) {
                webViewClient.onReceivedError(view, errorCode, description, failingUrl)
            }

            // Every certificate error cancels the load; the default handling is used only when X5
            // supplies no handler.
            override fun onReceivedSslError(
                view: WebView?,
                handler: SslErrorHandler?,
                error: SslError?
            ) {
                if (handler != null) {
                    handler.cancel()
                } else {
                    super.onReceivedSslError(view, handler, error)
                }
            }
        }
    }

    override fun canGoBack(): Boolean {
        return webView.canGoBack()
    }

    override fun goBack() {
        webView.goBack()
    }

    /**
     * Stops loading, removes the view from its ViewGroup parent if it has one, then destroys it;
     * detaching first means destroy() runs on a view that is no longer in the hierarchy.
     */
    override fun destroy() {
        webView.stopLoading()
        (webView.parent as? android.view.ViewGroup)?.removeView(webView)
        webView.destroy()
    }
}
