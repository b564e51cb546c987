/*
 * Shows a server-supplied link inside a WebView and gives the page a small JavaScript bridge back
 * into the app. onViewCreated sets up the WebView, its error handling and the reload button, and
 * onFirstShow starts the first fetch of the link list. On a good reply, fetchNewCarLink stores the
 * link in url, strips any native scheme and loads it if it starts with http; every failure path
 * shows the bad-network state of the hint view. The error handler reads the same url field to
 * decide whether a failed load belongs to this page.
 */
package com.ralrevel.toc.module.newCar

import com.privetor.util.CommonUtils

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import com.privetor.activity.R
import com.privetor.activity.webview.SimpleWebViewActivity
import com.privetor.api.ApiClient
import com.privetor.component.NetHintView
import com.privetor.data.CommonLinkBean
import com.privetor.data.JsonObjectInfo
import com.privetor.fragment.BaseFragment
import com.privetor.net.HttpHelper
import com.ralrevel.toc.util.hide
import org.jetbrains.anko.sdk25.coroutines.onClick

class MainNewCarFragment : BaseFragment() {

    /**
     * Last link taken from the server reply, after scheme stripping; empty until the first
     * successful fetch.
     */
    private var url = ""

    override fun createContentView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater!!.inflate(R.layout.fragment_new_car_webview, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Hands this fragment to the hint view for its bad-state reload handling.
        requireView().findViewById<NetHintView>(R.id.net_hint).setBadReloadClick(this)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging is on only when the FLAG_DEBUGGABLE bit is set in the installed
            // app's flags.
            WebView.setWebContentsDebuggingEnabled((requireContext().applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0)
        }
        val settings = requireView().findViewById<WebView>(R.id.webview).settings

        // LOAD_NO_CACHE makes every load of the page go to the network.
        settings.cacheMode = WebSettings.LOAD_NO_CACHE
        settings.setUseWideViewPort(true)
        settings.setLoadWithOverviewMode(true)
        // 缩放
        settings.setSupportZoom(false)

        // JavaScript must be on for the page's scripts and for the bridge added below; DOM storage
        // lets the page keep local data.
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        // 定位
        settings.setGeolocationEnabled(true)
        // 新窗口
        settings.javaScriptCanOpenWindowsAutomatically = true

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // HTTPS和HTTP混合
            settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }

        // The page reaches the bridge as window.baseJavascript, and only methods marked
        // @JavascriptInterface are callable from it.
        requireView().findViewById<WebView>(R.id.webview).addJavascriptInterface(BaseJavascript(), "baseJavascript")
        requireView().findViewById<WebView>(R.id.webview).webViewClient = object : WebViewClient() {
            // The four-argument callback gives the error code, the description and the failing URL
            // in s1.
            override fun onReceivedError(webView: WebView?, i: Int, s: String?, s1: String?) {
                super.onReceivedError(webView, i, s, s1)

                // 去掉端口号后比较失败链接与当前链接
                val regex = Regex(":\\d{1,5}")
                val failUrl = s1!!.replace(regex, "")
                val newUrl = url.replace(regex, "")

                if (failUrl.contains(newUrl)) {
                    requireView().findViewById<NetHintView>(R.id.net_hint).showBadNetView()
                }
            }
        }

        // Retry hides the hint and runs the whole link fetch again rather than just reloading the
        // WebView.
        requireView().findViewById<TextView>(R.id.reload).onClick {
            requireView().findViewById<NetHintView>(R.id.net_hint).hide()
            fetchNewCarLink()
        }
    }

    /**
     * The fetch waits until the fragment is first shown, not until its view is created.
     */
    override fun onFirstShow() {
        fetchNewCarLink()
    }

    private fun fetchNewCarLink() {
        // The host and then the "common/links" path are passed to the request builder in that
        // order.
        HttpHelper.newRequest(this)
                .url(ApiClient.getHost(ApiClient.MAIN_HOST))
                .url("common/links")
                .execute(object : HttpHelper.ResultCallback<JsonObjectInfo<CommonLinkBean>>() {
                    override fun onSuccess(obj: JsonObjectInfo<CommonLinkBean>) {
                        // The hint is hidden on any reply before its status is checked, so a later
                        // branch may show it again.
                        requireView().findViewById<NetHintView>(R.id.net_hint).hide()
                        if (HttpHelper.isSuccess(obj)) {
                            // url is overwritten even when the new link is empty.
                            url = obj.data.new_car_link
                            if (CommonUtils.isNotEmpty(url)) { // 判断链接是否为空
                                url = CommonUtils.stripNativeScheme(url)
                                // A stripped link that does not start with http is neither loaded
                                // nor flagged, so the WebView keeps whatever it showed before.
                                if (url.startsWith("http")) {
                                    requireView().findViewById<WebView>(R.id.webview).loadUrl(url)
                                }

                            } else {
                                requireView().findViewById<NetHintView>(R.id.net_hint).showBadNetView()
                            }

                        } else {
                            requireView().findViewById<NetHintView>(R.id.net_hint).showBadNetView()
                        }
                    }

                    override fun onFailed(s1: String?) {
                        super.onFailed(s1)
                        // Request failures end in the same bad-network view as a bad status or an
                        // empty link.
                        requireView().findViewById<NetHintView>(R.id.net_hint).showBadNetView()
                    }
                })
    }

    /**
     * app内部提供的功能
     */
    inner class BaseJavascript {

        /**
         * 提供的客户端信息.DEVICE_ID: 	获取设备ID. APP_VERSION:	apk版本.APP_CHANNEL:	apk渠道.
         */
        @Suppress("unused")
        @JavascriptInterface
        fun getAppInfo(type: String): String {
            // Keys are matched exactly. "APP_TYPE" returns "android", the three version keys
            // return fixed strings, and any other key returns an empty string.
            when (type) {
                // 2: 设备ID
                "DEVICE_ID" -> return CommonUtils.getAppInfoByType(2, activity)
                "APP_VERSION" -> return CommonUtils.getVersionName(activity)
                "APP_CHANNEL" -> return CommonUtils.getChannelId(activity)
                "APP_TYPE" -> return "android"
                "API_VERSION" -> return "2.8.5"

                "PRD_VERSION" -> return "307"
                "VERSION" -> return "3.2.1"
                else -> return ""
            }
        }

        /**
         * 打开新页面.
         */
        @JavascriptInterface
        fun openNew(url: String) {
            // Each link opens in a separate SimpleWebViewActivity, not in this fragment's WebView.
            // If the fragment is not attached, activity is null and nothing is started.
            val intent = Intent(activity, SimpleWebViewActivity::class.java)
            intent.putExtra("url", url)
            activity?.startActivity(intent)
        }

        @Suppress("unused")
        @JavascriptInterface
        fun changeTitle(title: String) {
        }
    }
}
