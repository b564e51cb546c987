/*
 * Extensions on RouteBuilder for login-gated navigation and for carrying an old title.
 */
@file:JvmName("LoginRouteKt")

package com.ralrevel.toc.nav

import com.ralrevel.toc.helper2.LoginManager
import com.ralrevel.toc.helper2.ReportableEvent

fun RouteBuilder.routeWithLogin(needLogin: Boolean, from: String? = null) {
    if (needLogin) {
        // The event runs after the login flow, adding the login flags before starting the route.
        LoginManager.startLogin(context, object : ReportableEvent() {
            override fun run() {
                put("need_login", true)
                        .put("last_login_state", isSettingOn())
                        .start()
            }
        }, from)
    } else {
        start()
    }
}

fun RouteBuilder.withOldTitle(oldTitle: String?): RouteBuilder {
    // A null title leaves the builder unchanged, so no old_title key is added.
    if (oldTitle == null) {
        return this
    } else {
        return put("old_title", oldTitle)
    }
}
