/*
 * Rx error action that prints the stack trace; passing null fails the non-null assertion.
 */
package com.ralrevel.toc.module.pay

import rx.functions.Action1

object BasePayStackTracePrinter : Action1<Throwable> {
    override fun call(it: Throwable?) = logError(it!!)

    fun logError(it: Throwable) {
        it.printStackTrace()
    }
}
