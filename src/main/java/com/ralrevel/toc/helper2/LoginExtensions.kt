package com.ralrevel.toc.helper2

import android.content.Context

/**
 * The receiver becomes the context. isLogin runs at once if a user is already logged in.
 */
fun Context.requireLogin(isLogin: () -> Unit) {
    LoginManager.requireLogin(this, isLogin)
}

/**
 * Runs the event at once when logged in, otherwise after a successful login.
 */
fun checkLogin(context: Context?, event: ReportableEvent, eventValue: String? = null) =
    LoginManager.startLogin(context, event, eventValue)

fun isLogin(): Boolean = LoginManager.isLoggedIn()
