/*
 * Rx error handler that prints each throwable's stack trace and lets the stream's error end there.
 */
package com.ralrevel.toc.module.search

import rx.functions.Action1

internal object ThrowablePrinter : Action1<Throwable> {
    override fun call(throwable: Throwable) {
        throwable.printStackTrace()
    }
}
