/*
 * An X5 WebChromeClient whose custom-view callbacks only write a log line; the view is never
 * displayed and the callback is never invoked. The log tags tell apart the three-argument
 * overload, the two-argument overload and the hide call.
 */
package com.ralrevel.toc.module.topic.detail

import android.util.Log
import android.view.View
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient
import com.tencent.smtt.sdk.WebChromeClient

class CustomViewChromeClient internal constructor() : WebChromeClient() {


    override fun onShowCustomView(
        view: View?,
        requestedOrientation: Int,
        callback: IX5WebChromeClient.CustomViewCallback?
    ) {
        Log.i("WebChromeClient", "onShowCustomView: 3")
    }

    override fun onShowCustomView(
        content: View?,
        customViewCallback: IX5WebChromeClient.CustomViewCallback?
    ) {
        Log.i("WebChromeClient", "onShowCustomView: 2")
    }

    override fun onHideCustomView() {
        Log.i("WebChromeClient", "onHideCustomView: ")
    }
}
