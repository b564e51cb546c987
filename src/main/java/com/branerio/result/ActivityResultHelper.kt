/*
 * Thin Kotlin wrapper that passes an intent and its extra pairs to RxKtResult for the given
 * context, and also offers the resulting Observable under a caller-chosen type.
 */
package com.branerio.result

import android.content.Context
import android.content.Intent
import rx.Observable

class ActivityResultHelper private constructor(private val context: Context) {

    fun startForResult(intent: Intent, vararg params: Pair<String, Any?>): Observable<Intent> =
        RxKtResult.with(context).start(intent, *params)

    /**
     * Same as [startForResult], with the result typed by the caller.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> start(intent: Intent, vararg params: Pair<String, Any?>): Observable<T> =
        startForResult(intent, *params) as Observable<T>

    companion object {
        // with and get are alike; each builds a new helper for the context.
        @JvmStatic
        fun with(context: Context) = ActivityResultHelper(context)

        @JvmStatic
        fun get(context: Context) = ActivityResultHelper(context)
    }
}
