/*
 * Turns the query part of a URL into a Bundle. Each value is stored as the first type it parses
 * as: Boolean, then Int, then Float, otherwise String. A null or empty URL yields an empty Bundle.
 */
package com.ralrevel.toc.module.webview

import android.os.Bundle
import android.util.Log

/**
 * URL 参数解析工具
 * 扫描 URL 的 query 部分，按 [?] -> [&] -> [=] 顺序拆分，
 * 最终聚合为 [Bundle]，对字符串值做类型推断
 * （Bool / Int / Float / String）。
 */
object UrlParamsParser {

    private const val TAG = "UrlParamsParser"

    /**
     * 从 URL 中解析 query 参数，返回 Bundle。
     * 类型推断优先级：Bool -> Int -> Float -> String
     */
    @JvmStatic
    fun parseParams(url: String?): Bundle {
        if (!isValidUrl(url)) return Bundle()
        return parseQuery(url!!)
    }

    private fun isValidUrl(url: String?): Boolean {
        if (url.isNullOrEmpty()) {
            Log.w(TAG, "url is null or empty")
            return false
        }
        return true
    }

    private fun parseQuery(url: String): Bundle {
        val result = Bundle()
        if (!url.contains("?")) return result
        // Every segment after any "?" is scanned, not only the first. The fragment is dropped from
        // each segment, and a later duplicate key overwrites an earlier one.
        val parameters = url.split("?")
        if (parameters.size < 2) return result
        val rawList = ArrayList<String>(parameters.size - 1).apply {
            for (i in 1 until parameters.size) add(parameters[i])
        }

        for (segment in rawList) {
            for (pair in segment.substringBefore("#").split("&")) {
                if (!pair.contains("=")) continue
                // limit = 2 keeps any further "=" in the value, so "a=b=c" stores key a with
                // "b=c". Values are not URL-decoded.
                val kv = pair.split("=", limit = 2)
                val key = kv.firstOrNull() ?: continue
                if (key.isEmpty()) continue
                if (kv.size < 2) {
                    result.putString(key, "")
                    continue
                }
                putTypedValue(result, key, kv[1])
            }
        }
        return result
    }

    /** 字符串参数的类型推断：Bool -> Int -> Float -> String */
    private fun putTypedValue(bundle: Bundle, key: String, value: String) {
        // 优先识别 "true"/"false"
        if (value.equals("true", ignoreCase = true) ||
            value.equals("false", ignoreCase = true)
        ) {
            bundle.putBoolean(key, value.toBoolean())
            return
        }
        // "7" stores Int 7 and "9999999999" overflows toInt, so it is stored as a Float. "1e3" is
        // stored as Float 1000.0. An empty value fails both parses and is stored as an empty
        // String.
        try {
            bundle.putInt(key, value.toInt())
            return
        } catch (ignore: NumberFormatException) {
            // fall through
        }
        try {
            bundle.putFloat(key, value.toFloat())
            return
        } catch (ignore: NumberFormatException) {
            // fall through
        }
        bundle.putString(key, value)
    }
}
