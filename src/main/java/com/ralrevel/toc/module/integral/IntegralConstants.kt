/*
 * Holds the string key for automatic sign-in used by the integral module.
 */
package com.ralrevel.toc.module.integral

object IntegralConstants {
    /**
     * 自动签到
     */
    const val AUTO_SIGNIN = "auto_signin"
}
