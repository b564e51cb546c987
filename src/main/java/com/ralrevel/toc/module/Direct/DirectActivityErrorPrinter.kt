/*
 * RxJava error callback that prints the stack trace of each throwable it receives to standard
 * error.
 */
package com.ralrevel.toc.module.Direct

import rx.functions.Action1

internal object DirectActivityErrorPrinter : Action1<Throwable> {
    override fun call(t: Throwable) {
        t.logError()
    }

    fun Throwable.logError() {
        this.printStackTrace()
    }
}
