/*
 * Collects one navigation request (a target url, extras and an optional result callback) through
 * chained setters that each return the same builder. start hands the request to
 * RouteManager.route. The many factory and setter names all reduce to from, url, put and start, so
 * values set under any name land in the same fields. The builder keeps its extras after start, and
 * open(url) replaces the stored url before starting.
 */
package com.ralrevel.toc.nav

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import java.io.Serializable

/**
 * 一次跳转：链接 + 参数，交给 RouteManager 的路由表处理
 */
class RouteBuilder private constructor(val context: Context) {

    private var url: String? = null
    /**
     * RouteManager.route works on a copy of this Bundle, so query values it adds never come back
     * here.
     */
    private val extras = Bundle()
    private var resultCallback: ((Intent) -> Unit)? = null

    companion object {
        fun from(context: Context): RouteBuilder = RouteBuilder(context)

        fun create(context: Context): RouteBuilder = from(context)

        fun with(context: Context): RouteBuilder = from(context)

        fun of(context: Context): RouteBuilder = from(context)

        fun getInstance(context: Context): RouteBuilder = from(context)
    }

    fun url(url: String?): RouteBuilder {
        this.url = url
        return this
    }

    fun link(url: String?): RouteBuilder = url(url)

    fun setLink(url: String?): RouteBuilder = url(url)

    fun withUrl(url: String?): RouteBuilder = url(url)

    fun build(url: String?): RouteBuilder = url(url)

    fun put(key: String, value: Any?): RouteBuilder {
        // Branch order matters. Bundle is Parcelable, and String, the boxed numbers and Boolean
        // are Serializable, so their specific puts must come first. A value of none of these
        // types, such as a plain class, is stored as its toString text.
        when (value) {
            null -> extras.remove(key)
            is String -> extras.putString(key, value)
            is Int -> extras.putInt(key, value)
            is Boolean -> extras.putBoolean(key, value)
            is Long -> extras.putLong(key, value)
            is Double -> extras.putDouble(key, value)
            is Float -> extras.putFloat(key, value)
            is Bundle -> extras.putBundle(key, value)
            is Parcelable -> extras.putParcelable(key, value)
            is Serializable -> extras.putSerializable(key, value)
            else -> extras.putString(key, value.toString())
        }
        return this
    }

    fun putExtra(key: String, value: Any?): RouteBuilder = put(key, value)

    fun param(key: String, value: Any?): RouteBuilder = put(key, value)

    /**
     * Called with the target's data when it finishes with RESULT_OK (the context must be a
     * FragmentActivity).
     */
    fun onResult(callback: (Intent) -> Unit): RouteBuilder {
        resultCallback = callback
        return this
    }

    /**
     * False when there is no url or nothing took it.
     */
    fun start(): Boolean {
        val target = url
        // Null or "" stops here, and neither the route table nor the listener is consulted.
        if (target.isNullOrEmpty()) return false
        return RouteManager.route(context, target, extras, resultCallback)
    }

    fun open(): Boolean = start()

    fun open(url: String?): Boolean = url(url).start()

    fun go(url: String?): Boolean = open(url)

    fun navigate(url: String?): Boolean = open(url)
}
