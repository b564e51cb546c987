/*
 * Handles errors raised while showing cached rows by printing the stack trace;
 * createItemsObservable has already hidden the panel.
 */
package com.ralrevel.toc.module.assess.quick

import rx.functions.Action1

internal object ConditionSelectErrorHandler: Action1<Throwable> {
    override fun call(throwable: Throwable) {
        logSelectError(throwable)
    }

    private fun logSelectError(throwable: Throwable) {
        throwable.printStackTrace()
    }
}
