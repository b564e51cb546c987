/*
 * Launches a fixed Activity class for a message: super.onAction records tracking first, then an
 * Intent carries the bound extras to the screen.
 */
package com.ralrevel.toc.module.message.action

import android.app.Activity
import android.content.Context
import android.content.Intent

open class ActivityMessageAction(private val activityClass: Class<out Activity>) : AbstractMessageAction() {

    override fun onAction(context: Context) {
        super.onAction(context)

        // 构造 activity 的 intent
        val intent = Intent(context, activityClass)
        extras?.let {
            intent.putExtras(it)
        }
        // Starting an Activity from a non-Activity context, such as the application, requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }
}
