package com.ralrevel.toc.helper2

import android.content.Context

/**
 * The receiver becomes the context. isLogin runs at once if a user is already logged in.
 */
fun Context.requireLogin(isLogin: () -> Unit) {
    LoginManager.requireLogin(this, isLogin)
}
