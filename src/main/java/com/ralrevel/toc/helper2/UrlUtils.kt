/*
 * Static helpers for appending query parameters to links and for turning loan type codes into
 * labels.
 */
package com.ralrevel.toc.helper2

import com.ralrevel.toc.util.StringUtils

object UrlUtils {
    @JvmStatic
    fun appendParams(url: String?, vararg params: Pair<String, String>): String? {
        if (StringUtils.isEmpty(url)) return null
        // Only links with one of the two app-scheme prefixes, or starting with "http", get
        // parameters; all others come back unchanged.
        if (!url!!.startsWith("che300://open/native/") && !url.startsWith("che300://open/webv/") && !url.startsWith("http")) return url
        val builder: StringBuilder = StringBuilder()
        params.forEach {
            builder.append(it.first).append("=").append(it.second).append("&")
        }
        return if (builder.isNotEmpty()) {
            builder.deleteCharAt(builder.length - 1)
            if (url.contains("?")) "$url&$builder" else "$url?$builder"
        } else {
            builder.reverse()
            url
        }
    }




    /**
     * Codes 1 and 2 have labels; any other code gives an empty string.
     */
    @JvmStatic
    fun loanTypeName(type: Int): String {
        return when (type) {
            1 -> "车主贷款"
            2 -> "购车贷款"
            else -> ""
        }
    }


}
