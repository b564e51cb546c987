/*
 * Rx error action that prints the stack trace of each throwable it receives.
 */
package com.ralrevel.toc.module.find

import rx.functions.Action1

internal object CarFriendErrorPrinter : Action1<Throwable> {
    override fun call(it: Throwable) {
        it.printStackTrace()
    }
}
