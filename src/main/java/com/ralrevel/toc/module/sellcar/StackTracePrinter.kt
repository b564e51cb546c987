/*
 * Rx error action: prints the stack trace of each Throwable it receives, nothing more.
 */
package com.ralrevel.toc.module.sellcar

import rx.functions.Action1

internal object StackTracePrinter : Action1<Throwable> {
    override fun call(throwable: Throwable) {
        printError(throwable)
    }

    fun printError(e: Throwable) {
        e.printStackTrace()
    }

}
