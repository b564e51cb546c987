/*
 * Prints the stack trace of any Rx error it gets; a null error fails the non-null assertion.
 */
package com.ralrevel.toc.module.pay

import rx.functions.Action1

object BasePayErrorTracePrinter : Action1<Throwable> {
    override fun call(it: Throwable?) = logError(it!!)

    fun logError(it: Throwable) {
        it.printStackTrace()
    }
}
