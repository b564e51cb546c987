/*
 * Rx error callback that prints the stack trace of any Throwable it receives.
 */
package com.ralrevel.toc.module.cardetail

import rx.functions.Action1

internal object ErrorLogger : Action1<Throwable> {
    override fun call(t: Throwable) {
        logError(t)
    }

    private fun logError(e: Throwable) {
        e.printStackTrace()
    }
}
