/*
 * Adapts a Kotlin lambda to RxJava Action1, passing each value, null included.
 */
package com.ralrevel.toc.module.home.v2.module

import rx.functions.Action1

internal class FunctionActionWrapper<T>(private val callback: (T?) -> Unit) : Action1<T> {

    override fun call(t: T?) {
        callback.invoke(t)
    }

}
