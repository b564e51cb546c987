/*
 * Small helpers for posting a delayed block and choosing between two values by a Boolean. select
 * and ifElse take already-evaluated values, while selectLazy takes lambdas and runs only the
 * chosen one.
 */
package com.ralrevel.toc.util

import android.os.Handler

/**
 * Handler() binds to the calling thread's Looper, so call this on a thread that has one, such as
 * the main thread.
 */
fun Any.postDelayed2(delay:Long,run: () -> Unit) {
    Handler().postDelayed({ run() }, delay)
}

@Deprecated(message = "替换为扩展函数",replaceWith = ReplaceWith("Boolean._3m()"))
fun <T> Any.selectLazy(condition: Boolean, isTrue: () -> T, isFalse: () -> T): T {
    return if (condition) isTrue() else isFalse()
}

inline fun <T> selectLazy(condition: Boolean, isTrue: () -> T, isFalse: () -> T): T {
    return if (condition) isTrue() else isFalse()
}

@Deprecated(message = "替换为扩展函数", replaceWith = ReplaceWith("Boolean._3m()"))
fun <T>Any.select(condition: Boolean, ifTrue: T, ifFalse: T) = if (condition) ifTrue else ifFalse
fun <T>select(condition: Boolean, ifTrue: T, ifFalse: T) = if (condition) ifTrue else ifFalse

/**
 * 判断是否为空的语义糖
 */
inline fun Any?.isNull() = this == null

/**
 * Without JvmName this would compile to the same static isNull(Object) as the extension above.
 */
@JvmName("isNullValue")
fun isNull(value: Any?) = value == null

/**
 * Both arguments are evaluated before the call.
 */
fun <T> ifElse(condition: Boolean, ifTrue: T, ifFalse: T) = if (condition) ifTrue else ifFalse

/**
 * As a static this would be select(boolean, Object, Object), the same signature as the top-level
 * select, hence the JvmName.
 */
@JvmName("selectOn")
fun <T> Boolean.select(ifTrue: T, ifFalse: T) = if (this) ifTrue else ifFalse

object MiscExtensions {
    @JvmStatic
    fun <T> ifElse(condition: Boolean, ifTrue: T, ifFalse: T) = if (condition) ifTrue else ifFalse

    @JvmStatic
    fun <T> select(condition: Boolean, ifTrue: T, ifFalse: T) = if (condition) ifTrue else ifFalse
}
