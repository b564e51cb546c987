/*
 * Keeps one process-wide route table, key prefix and optional RouteListener, filled through the
 * nested RouteBuilder from create() and read by route. route copies the caller's extras and lets
 * the listener claim the url first. It then looks up the url's bare key, adds its query values,
 * and either lets the BaseRoute handle it or starts the route's activity class. Configuration must
 * run before route, and the prefix must be non-empty for any table lookup to succeed.
 */
package com.ralrevel.toc.nav

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/**
 * 路由表：Router.registerRoutes 注册 <prefix><key> -> BaseRoute，RouteBuilder 按表跳转
 */
object RouteManager {

    private val routes = HashMap<String, BaseRoute>()
    private var prefix = ""
    private var listener: RouteListener? = null

    @JvmStatic
    fun create(): RouteBuilder = RouteBuilder()

    /**
     * True for a url under the registered prefix, or a bare key, whose key is in the table.
     */
    @JvmStatic
    fun matches(url: String?): Boolean {
        if (url == null || prefix.isEmpty()) return false
        return routes.containsKey(routeKey(url))
    }

    private fun routeKey(url: String): String = url.removePrefix(prefix).substringBefore('?').trimEnd('/')

    /**
     * Order: the listener's tryRoute (web pages), then the table, then the listener's afterRoute
     * for anything the table does not hold.
     */
    fun route(context: Context, url: String, extras: Bundle, onResult: ((Intent) -> Unit)?): Boolean {
        // This is a shallow copy, so nested objects stay shared with the builder's Bundle.
        val bundle = Bundle(extras)
        val listener = listener
        if (listener != null && listener.tryRoute(context, url, bundle)) return true
        val route = if (matches(url)) routes[routeKey(url)] else null
        if (route == null) {
            listener?.afterRoute(context, url, bundle)
            // With a listener set, an unknown url still counts as handled and returns true;
            // without one it returns false.
            return listener != null
        }
        // The query is read after the extras are copied, so a query value replaces an extra with
        // the same key.
        putQueryParams(url, bundle)
        if (!route.handle(context, bundle)) {
            // If handle returns false and the route has no activity class, nothing starts, yet
            // true is returned.
            val activityClass = route.activityClass ?: return true
            val intent = Intent(context, activityClass)
            intent.putExtras(bundle)
            if (onResult != null && context is FragmentActivity) {
                ResultFragment.start(context, intent, onResult)
            } else {
                // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK,
                // or startActivity throws.
                if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            }
        }
        return true
    }

    /**
     * Query values go in typed: whole numbers as Int, true/false as Boolean, the rest as String.
     */
    private fun putQueryParams(url: String, bundle: Bundle) {
        val uri = Uri.parse(url)
        // Uri.getQueryParameterNames throws for an opaque uri such as "tel:123".
        if (uri.isOpaque) return
        for (name in uri.queryParameterNames) {
            val value = uri.getQueryParameter(name) ?: continue
            // For "?id=007&new=true&price=1.5", id becomes Int 7, new becomes Boolean true and
            // price stays a String. "True" and numbers beyond Int range also stay Strings.
            val intValue = value.toIntOrNull()
            when {
                intValue != null -> bundle.putInt(name, intValue)
                value == "true" || value == "false" -> bundle.putBoolean(name, value.toBoolean())
                else -> bundle.putString(name, value)
            }
        }
    }

    class RouteBuilder internal constructor() {

        fun withPrefix(prefix: String): RouteBuilder {
            RouteManager.prefix = prefix
            return this
        }

        fun withListener(listener: RouteListener): RouteBuilder {
            RouteManager.listener = listener
            return this
        }

        fun add(url: String, route: BaseRoute): RouteBuilder {
            routes[url] = route
            return this
        }

        fun add(urls: Array<String>, route: BaseRoute): RouteBuilder {
            for (url in urls) {
                routes[url] = route
            }
            return this
        }
    }

    /**
     * Headless fragment that starts the target for a result and hands RESULT_OK data back.
     */
    class ResultFragment : Fragment() {
        /**
         * These fields are set only by start and are not saved in arguments. A fragment the system
         * recreates therefore has a null intent and removes itself in onCreate.
         */
        private var intent: Intent? = null
        private var onResult: ((Intent) -> Unit)? = null

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            val target = intent
            if (target == null) {
                removeSelf()
            } else {
                // The activity is started from the fragment, so the result arrives at this
                // fragment's onActivityResult.
                startActivityForResult(target, REQUEST_CODE)
            }
        }

        @Deprecated("Deprecated in Java")
        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            super.onActivityResult(requestCode, resultCode, data)
            // The request code check keeps other requests from firing the callback. A cancelled
            // result or missing data skips the callback, but the fragment is removed either way.
            if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
                onResult?.invoke(data)
            }
            removeSelf()
        }

        private fun removeSelf() {
            // commitAllowingStateLoss does not throw after the activity has saved its state, as
            // commit would.
            fragmentManager?.beginTransaction()?.remove(this)?.commitAllowingStateLoss()
        }

        companion object {
            private const val REQUEST_CODE = 0x7e01

            fun start(activity: FragmentActivity, intent: Intent, onResult: (Intent) -> Unit) {
                val fragment = ResultFragment()
                fragment.intent = intent
                fragment.onResult = onResult
                activity.supportFragmentManager.beginTransaction().add(fragment, "route_result").commitAllowingStateLoss()
            }
        }
    }
}
