/*
 * Reads and writes typed values in a fragment's argument Bundle, and finds a pager page's fragment
 * by tag. Getters fall back to the caller's default when the Bundle is null or the key is missing.
 * Setters create the Bundle on first use and return the fragment, so calls chain, e.g.
 * fragment.setIntArgument("page", 2).setStringArgument("title", "A").
 */
@file:JvmName("FragmentArgumentsKt")

package com.ralrevel.toc.util

import android.os.Bundle
import android.os.Parcelable
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import java.io.Serializable

/**
 * getString yields null for a missing key, so the elvis default covers both a missing key and a
 * null Bundle.
 */
fun Fragment.getStringArgument(key: String, defaultValue: String) = arguments?.getString(key) ?: defaultValue

/**
 * The Bundle's own default handles a missing key; the elvis default handles a null Bundle. The
 * other number and boolean getters below work the same way.
 */
fun Fragment.getIntArgument(key: String, defaultValue: Int) = arguments?.getInt(key, defaultValue) ?: defaultValue

fun Fragment.getBooleanArgument(key: String, defaultValue: Boolean) = arguments?.getBoolean(key, defaultValue) ?: defaultValue

fun Fragment.getFloatArgument(key: String, defaultValue: Float) = arguments?.getFloat(key, defaultValue) ?: defaultValue

fun Fragment.getDoubleArgument(key: String, defaultValue: Double) = arguments?.getDouble(key, defaultValue) ?: defaultValue

private fun <T : Parcelable> Fragment.getParcelableArgument(key: String) = arguments?.getParcelable<T>(key)

private inline fun <reified T : Serializable> Fragment.getSerializableArgument(key: String) = arguments?.getSerializable(key) as T?

fun Fragment.setStringArgument(key: String, value: String): Fragment {
    // The Bundle is created only once, so later setters add to the same Bundle instead of
    // replacing earlier values.
    if (arguments == null) {
        arguments = Bundle()
    }
    arguments!!.putString(key, value)
    return this
}

fun Fragment.setIntArgument(key: String, value: Int): Fragment {
    if (arguments == null) {
        arguments = Bundle()
    }
    arguments!!.putInt(key, value)
    return this
}

fun Fragment.setBooleanArgument(key: String, value: Boolean): Fragment {
    if (arguments == null) {
        arguments = Bundle()
    }
    arguments!!.putBoolean(key, value)
    return this
}

fun Fragment.setFloatArgument(key: String, value: Float): Fragment {
    if (arguments == null) {
        arguments = Bundle()
    }
    arguments!!.putFloat(key, value)
    return this
}

fun Fragment.setDoubleArgument(key: String, value: Double): Fragment {
    if (arguments == null) {
        arguments = Bundle()
    }
    arguments!!.putDouble(key, value)
    return this
}

fun Fragment.setParcelableArgument(key: String, value: Parcelable): Fragment {
    if (arguments == null) {
        arguments = Bundle()
    }
    arguments!!.putParcelable(key, value)
    return this
}

fun Fragment.setSerializableArgument(key: String, value: Serializable): Fragment {
    if (arguments == null) {
        arguments = Bundle()
    }
    arguments!!.putSerializable(key, value)
    return this
}

/**
 * Looks up the fragment that a FragmentPagerAdapter attached for the given page,
 * using the tag under which that adapter registers its fragments.
 */
@JvmOverloads
fun <T : Fragment> ViewPager.getFragment(fragmentManager: FragmentManager, index: Int = currentItem): T? {
    // Only FragmentPagerAdapter registers pages under the tag built below, so other adapters give
    // null.
    if (adapter !is FragmentPagerAdapter) {
        return null
    }
    // For view id 7 and index 2 the tag is "android:switcher:7:2". The index stands in for the
    // adapter's item id, so this matches only while item ids equal positions.
    val tag = "android:switcher:" + id + ":" + index
    // Null when no fragment has this tag, e.g. a page the adapter has not created yet.
    return fragmentManager.findFragmentByTag(tag) as? T
}
