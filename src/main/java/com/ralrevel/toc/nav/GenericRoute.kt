/*
 * Starts any activity named by class in the "Android" argument, forwarding every argument as
 * intent extras.
 */
package com.ralrevel.toc.nav

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ralrevel.toc.util.StringUtils

class GenericRoute : BaseRoute("通用路由，通过类名反射跳转") {
    override fun handle(context: Context, args: Bundle): Boolean {
        val className = args.getString("Android")
        // An empty or missing class name starts nothing, yet the route still reports true.
        if (!StringUtils.isEmpty(className)) {
            try {
                val intent = Intent(context, Class.forName(className!!))
                intent.putExtras(args)
                context.startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
                return false
            }
        }
        return true
    }
}
