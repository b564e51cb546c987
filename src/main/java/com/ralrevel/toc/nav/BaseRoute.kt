/*
 * Base for routes that map a named H5 target to native handling; the default handle declines with
 * false.
 */
package com.ralrevel.toc.nav

import android.app.Activity
import android.content.Context
import android.os.Bundle

/**
 * 路由,方便注册具体的H5 路由到原生
 */
open class BaseRoute(val activityClass: Class<out Activity>?, val target: String) {

    constructor(target: String) : this(null, target)

    open fun handle(context: Context, args: Bundle): Boolean {
        return false
    }
}
