package com.ralrevel.toc.util

import android.app.Activity
import android.util.SparseArray
import androidx.fragment.app.Fragment

/**
 * Activities and fragments share this one map, keyed by hashCode.
 */
private val holders = SparseArray<c.l.b_2>()

/**
 * A null activity returns the receiver without binding it.
 */
fun c.o.bindToActivity(activity: Activity?): c.o {
    return if (activity != null) {
        activity.getActivityHolder().a(this)
        this
    } else {
        this
    }
}

/**
 * Calls a() on the holder before dropping it. A later getActivityHolder creates a fresh holder.
 */
fun Activity.cancelActivity() {
    getActivityHolder().a()
    holders.remove(hashCode())
}

fun c.o.bindToFragment(fragment: Fragment?): c.o {
    return if (fragment != null) {
        fragment.getFragmentHolder().a(this)
        this
    } else {
        this
    }
}

fun Fragment.cancelFragment() {
    getFragmentHolder().a()
    holders.remove(hashCode())
}

fun Activity.getActivityHolder(): c.l.b_2 {
    val hashCode = hashCode()
    return holders[hashCode]
            ?: c.l.b_2().also { holders.put(hashCode, it) }
}

fun Fragment.getFragmentHolder(): c.l.b_2 {
    val hashCode = hashCode()
    return holders[hashCode]
            ?: c.l.b_2().also { holders.put(hashCode, it) }
}
