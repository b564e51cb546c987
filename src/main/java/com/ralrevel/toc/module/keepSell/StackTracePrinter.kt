/*
 * RxJava error callback that casts its argument to Throwable and prints the stack trace;
 * non-Throwable input makes the cast throw.
 */
package com.ralrevel.toc.module.keepSell

import rx.functions.Action1

internal object StackTracePrinter : Action1<Any?> {
    override fun call(it: Any?) {
        logError(it as Throwable)
    }

    fun logError(e: Throwable) {
        e.printStackTrace()
    }
}
