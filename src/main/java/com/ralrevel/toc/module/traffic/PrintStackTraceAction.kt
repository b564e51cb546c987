/*
 * An RxJava error action that casts its argument to Throwable and prints its stack trace.
 */
package com.ralrevel.toc.module.traffic

import rx.functions.Action1

object PrintStackTraceAction : Action1<Any?> {
    override fun call(t: Any?) {
        logError(t as Throwable)
    }

    fun logError(e: Throwable) {
        e.printStackTrace()
    }
}
