/*
 * Hooks for attempting a URL route with arguments and reacting afterwards.
 */
package com.ralrevel.toc.nav

import android.content.Context
import android.os.Bundle

interface RouteListener {
    fun tryRoute(context: Context, url: String, args: Bundle): Boolean

    fun afterRoute(context: Context, url: String, args: Bundle)
}
