package com.ralrevel.toc.helper

/**
 * Result of the auto-login screen (AutoLoginActivity), told once when it finishes.
 */
interface LoginCallBack {
    fun loginSuccess()

    fun cancel()
}
