/*
 * RxJava error action that prints the throwable's stack trace.
 */
package com.ralrevel.toc.module.newCar

import rx.functions.Action1

internal object ErrorStackTracePrinter : Action1<Throwable> {
    override fun call(throwable: Throwable) {
        throwable.printStackTrace()
    }
}
