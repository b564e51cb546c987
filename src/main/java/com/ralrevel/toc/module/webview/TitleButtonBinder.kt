/*
 * Binds a JSON description to the title-bar text button of the host web view. The button text
 * comes from the JSON. A click opens the route and passes the current info, and the route's
 * returned result is handed to the page's JavaScript callback.
 */
package com.ralrevel.toc.module.webview

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.widget.TextView

import com.privetor.activity.R
import com.privetor.util.JsonUtils
import com.ralrevel.toc.nav.RouteBuilder

/**
 * H5 标题栏文本按钮绑定器。
 *
 * - 解析 json 中的 `name` / `callBack` / `info` / `route`，更新 TextView 文案并注册点击监听；
 * - 点击后通过路由打开目标页面，并将返回的 `json_result` 作为参数调用 H5 的 `callBack` 函数。
 */
class TitleButtonBinder(private val iWebView: WebViewHost) {

    private val context: Context = iWebView.getContext()

    /**
     * 根据 [jsonString]（JSON 字符串）渲染并绑定标题栏文本按钮
     */
    fun bindButton(jsonString: String) {
        // Nothing is bound when the host has no such button.
        val title = iWebView.findViewById<TextView>(R.id.title_text_btn) ?: return
        title.text = JsonUtils.getString2(jsonString, "name")
        val callback = JsonUtils.getString2(jsonString, "callBack")
        var info = JsonUtils.getString2(jsonString, "info")
        val route = JsonUtils.getString2(jsonString, "route")

        // info is a captured var, so once a result has arrived, the next click sends that returned
        // JSON instead of the original info.
        title.setOnClickListener {
            RouteBuilder.from(context)
                .putExtra("json_params", info)
                .onResult {
                    val json = it.getStringExtra("json_result")
                    info = json
                    callJavascript(callback, json)
                }
                .navigate(route)
        }
    }

    private fun callJavascript(jsFuncName: String, vararg args: Any) {
        // Arguments are joined with commas and placed unquoted inside the call: callback cb with
        // result {"a":1} gives javascript:cb({"a":1}).
        val param = TextUtils.join(",", args)
        iWebView.loadUrl("javascript:$jsFuncName($param)")
    }

    fun onActivityResult(
        @Suppress("UNUSED_PARAMETER") requestCode: Int,
        @Suppress("UNUSED_PARAMETER") data: Intent?
    ) {
    }
}
