/*
 * Drops at most one trailing slash, so "h//" becomes "h/".
 */
package com.ralrevel.qiniu_upload.util

object UrlUtils {
    fun trimTrailingSlash(host: String): String = if (host.endsWith("/")) {
        host.substring(0, host.length - 1)
    } else {
        host
    }

}
