/*
 * Keeps one main-thread coroutine scope per Activity or Fragment in a shared SparseArray keyed by
 * hashCode, so repeated get calls on the same instance return the same scope. A cancel call
 * cancels that scope's job, which stops its coroutines, and drops the entry; until then the scope
 * stays in the map. Every scope carries the printing exception handler, and the object gives Java
 * callers static forms of three of the functions.
 */
package com.ralrevel.toc.util

import android.app.Activity
import android.util.SparseArray
import androidx.fragment.app.Fragment
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.plus

/**
 * Uncaught exceptions from launched coroutines are printed instead of reaching the thread's
 * default handler.
 */
private val exceptionHandler: CoroutineExceptionHandler =
    object : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            exception.printStackTrace()
        }
    }

private val scopes = SparseArray<CoroutineScope>(8)

fun Activity.getActivityScope(): CoroutineScope {
    val hashCode = hashCode()
    // MainScope carries a SupervisorJob, so the cancel functions find a job, and one failed child
    // doesn't cancel its siblings.
    val scope = scopes[hashCode] ?: MainScope()
            .plus(exceptionHandler)
    scopes.put(hashCode, scope)
    return scope
}

fun Activity.cancelActivityScope() {
    val hashCode = hashCode()
    scopes[hashCode]?.run {
        val job = this.coroutineContext[Job]
                ?: error("Scope cannot be cancelled because it does not have a job: $this")
        job.cancel()
    }
    // Removal runs even when no scope existed, so a later get builds a fresh scope.
    scopes.remove(hashCode)
}

fun Fragment.getFragmentScope(): CoroutineScope {
    val hashCode = hashCode()
    val scope = scopes[hashCode] ?: MainScope()
            .plus(exceptionHandler)
    scopes.put(hashCode, scope)
    return scope
}

fun Fragment.cancelFragmentScope() {
    val hashCode = hashCode()
    scopes[hashCode]?.run {
        val job = this.coroutineContext[Job]
                ?: error("Scope cannot be cancelled because it does not have a job: $this")
        job.cancel()
    }
    scopes.remove(hashCode)
}

/**
 * The same scopes for callers that name the holder: CoroutineScopes.getActivityScope(activity).
 */
object CoroutineScopes {
    @JvmStatic
    fun getActivityScope(activity: Activity): CoroutineScope = activity.getActivityScope()

    @JvmStatic
    fun cancelActivityScope(activity: Activity) = activity.cancelActivityScope()

    @JvmStatic
    fun getFragmentScope(fragment: Fragment): CoroutineScope = fragment.getFragmentScope()
}
