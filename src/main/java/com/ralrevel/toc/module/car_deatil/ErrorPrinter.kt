/*
 * RxJava error callback that only prints each received throwable's stack trace.
 */
package com.ralrevel.toc.module.car_deatil

import rx.functions.Action1

internal object ErrorPrinter : Action1<Throwable> {
    override fun call(t: Throwable) {
        t.printStackTrace()
    }
}
