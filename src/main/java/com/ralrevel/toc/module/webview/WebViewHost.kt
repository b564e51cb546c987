/*
 * Lets web view code get a context, load a URL and find views by id.
 */
package com.ralrevel.toc.module.webview

import android.content.Context
import android.view.View

interface WebViewHost {

    fun getContext(): Context

    fun loadUrl(url: String)

    fun <T : View?> findViewById(id: Int): T?
}
