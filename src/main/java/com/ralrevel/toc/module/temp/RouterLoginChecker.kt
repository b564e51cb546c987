/*
 * Reads a needLogin or need_login flag from a route's query string, with false as the default.
 */
package com.ralrevel.toc.module.temp

import com.ralrevel.toc.util.StringUtils

/**
 * 路由是否需要登录
 *
 * @param router 路由地址
 * @return 是否需要登录
 */
object RouterLoginChecker {
    @JvmStatic
    fun needsLogin(router: String): Boolean {
        var isNeedsLogin = false
        val uris = router.split("?")
        // Exactly one "?" is needed; "a?b?needLogin=true" splits into three parts and gives false.
        if (uris.size != 2) {
            return false
        }
        val param = uris[1]
        if (StringUtils.isEmpty(param)) {
            return false
        }
        val params = param.split("&")
        for (p in params) {
            val keyValue = p.split("=")
            val key = keyValue[0]
            //兼容needLogin和need_login，以最后出现的为准
            if ("needLogin".equals(key, ignoreCase = true) || "need_login".equals(key, ignoreCase = true)) {
                // A key without "=" gives null, which is parsed as false; "TRUE" gives true but
                // "1" gives false.
                isNeedsLogin = java.lang.Boolean.parseBoolean(keyValue.getOrNull(1))
            }
        }
        return isNeedsLogin
    }
}
