/*
 * Serves as an Rx error callback that prints each received throwable's stack trace.
 */
package com.ralrevel.toc.module.scan

import rx.functions.Action1

internal object ErrorLogger : Action1<Throwable> {
    override fun call(o: Throwable) = logStackTrace(o)

    @JvmStatic
    fun logStackTrace(e: Throwable) {
        e.printStackTrace()
    }
}
