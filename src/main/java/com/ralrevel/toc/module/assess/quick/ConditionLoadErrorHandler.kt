/*
 * Handles errors from the load chain by printing the stack trace and leaving the view as it was.
 */
package com.ralrevel.toc.module.assess.quick

import rx.functions.Action1

internal object ConditionLoadErrorHandler: Action1<Throwable> {
    override fun call(throwable: Throwable) {
        logLoadError(throwable)
    }

    fun logLoadError(throwable: Throwable) {
        throwable.printStackTrace()
    }
}
