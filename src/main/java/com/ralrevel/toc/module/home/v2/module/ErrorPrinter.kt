/*
 * Rx error action that prints each received throwable's stack trace.
 */
package com.ralrevel.toc.module.home.v2.module

import rx.functions.Action1

internal object ErrorPrinter : Action1<Throwable> {
    override fun call(t: Throwable) {
        t.printStackTrace()
    }
}
