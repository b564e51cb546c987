/*
 * Collects RxJava 1 subscriptions per Activity or Fragment in CompositeSubscription holders kept
 * in one SparseArray keyed by hashCode. Binding adds a subscription to the host's holder, creating
 * the holder on first use; a null host leaves the subscription unbound. Cancelling clears the
 * holder, unsubscribing everything in it, and removes the entry. The object gives Java callers
 * static forms, four of them for the same Activity binding.
 */
package com.ralrevel.toc.util

import android.app.Activity
import android.util.SparseArray
import androidx.fragment.app.Fragment

private val holders = SparseArray<rx.subscriptions.CompositeSubscription>()

/**
 * Returns the receiver either way so calls can be chained.
 */
fun rx.Subscription.bindToActivity(activity: Activity?): rx.Subscription {
    return if (activity != null) {
        activity.getActivityHolder().add(this)
        this
    } else {
        this
    }
}

/**
 * Calls clear() on the holder before dropping it. A later getActivityHolder creates a fresh holder.
 */
fun Activity.cancelActivity() {
    // clear() unsubscribes and removes every bound subscription; with no prior bindings this
    // creates an empty holder and drops it at once.
    getActivityHolder().clear()
    holders.remove(hashCode())
}

fun rx.Subscription.bindToFragment(fragment: Fragment?): rx.Subscription {
    return if (fragment != null) {
        fragment.getFragmentHolder().add(this)
        this
    } else {
        this
    }
}

/**
 * Same steps as cancelActivity, on the Fragment's holder.
 */
fun Fragment.cancelFragment() {
    getFragmentHolder().clear()
    holders.remove(hashCode())
}

/**
 * Lazily creates and stores the holder, so later binds and the cancel call for this instance share
 * it.
 */
fun Activity.getActivityHolder(): rx.subscriptions.CompositeSubscription {
    val hashCode = hashCode()
    return holders[hashCode]
            ?: rx.subscriptions.CompositeSubscription().also { holders.put(hashCode, it) }
}

fun Fragment.getFragmentHolder(): rx.subscriptions.CompositeSubscription {
    val hashCode = hashCode()
    return holders[hashCode]
            ?: rx.subscriptions.CompositeSubscription().also { holders.put(hashCode, it) }
}

/**
 * The same bindings for callers that name the holder: LifecycleScopes.bindToActivity(s, activity).
 */
object LifecycleScopes {
    @JvmStatic
    fun bindToActivity(subscription: rx.Subscription, activity: Activity?): rx.Subscription = subscription.bindToActivity(activity)

    @JvmStatic
    fun bindActivity(subscription: rx.Subscription, activity: Activity?): rx.Subscription = subscription.bindToActivity(activity)

    @JvmStatic
    fun bind(subscription: rx.Subscription, activity: Activity?): rx.Subscription = subscription.bindToActivity(activity)

    @JvmStatic
    fun bindToLifecycle(subscription: rx.Subscription, activity: Activity?): rx.Subscription = subscription.bindToActivity(activity)

    /**
     * Overload resolution by the argument's declared type picks this Fragment form over the
     * Activity one.
     */
    @JvmStatic
    fun bindToLifecycle(subscription: rx.Subscription, fragment: Fragment?): rx.Subscription = subscription.bindToFragment(fragment)

    @JvmStatic
    fun bindToFragment(subscription: rx.Subscription, fragment: Fragment?): rx.Subscription = subscription.bindToFragment(fragment)

    @JvmStatic
    fun cancelActivity(activity: Activity) = activity.cancelActivity()

    @JvmStatic
    fun cancelFragment(fragment: Fragment) = fragment.cancelFragment()
}
