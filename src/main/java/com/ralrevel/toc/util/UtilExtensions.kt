/*
 * Gathers small Kotlin extensions and top-level helpers for colors, views, text, numbers, JSON,
 * toasts, preferences, intent extras, subscriptions and coroutine scopes. @file:JvmName exposes
 * them to Java as static methods of UtilExtensions. Most entries are alternative names that
 * forward to one helper here or in NumberUtils, ToastUtil or PrefsUtil, so changing a helper
 * changes every alias. Where an extension and a top-level function here would compile to the same
 * static signature, @JvmName gives one of them a different Java name.
 */
@file:JvmName("UtilExtensions")

package com.ralrevel.toc.util

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.Spanned
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.privetor.adapter.baseAdapter.RBAdapter
import com.privetor.data.DataLoader
import com.ralrevel.toc.helper2.ImageLoader
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

// ---- colors ----

fun Context.getColorCompat(@ColorRes colorRes: Int): Int = ContextCompat.getColor(this, colorRes)

/**
 * Every color name here forwards to ContextCompat.getColor, which resolves the resource against
 * the context's theme on API 23 and later.
 */
fun Context.getResColor(@ColorRes colorRes: Int): Int = getColorCompat(colorRes)

fun Context.getCompatColor(@ColorRes colorRes: Int): Int = getColorCompat(colorRes)

fun Context.color(@ColorRes colorRes: Int): Int = getColorCompat(colorRes)

fun colorOf(context: Context, @ColorRes colorRes: Int): Int = context.getColorCompat(colorRes)

// ---- views ----

@JvmName("showView")
fun View?.show() = show(this)

@JvmName("hideView")
fun View?.hide() = hide(this)

fun View?.visible() = show(this)

fun View?.gone() = hide(this)

/**
 * A second click within one second is ignored.
 */
fun View.throttleClick(listener: (View) -> Unit) = setThrottledClickListener(1000L, listener)

/**
 * A null view or null text gives "", and the text is trimmed, so "  a " gives "a".
 */
fun getTextValue(view: TextView?): String = view?.text?.toString()?.trim() ?: ""

fun screenWidth(context: Context): Int = context.getScreenWidth()

/**
 * The same drawable shows while the image loads and when loading fails.
 */
fun ImageView.setPic(url: String?, @DrawableRes defaultRes: Int) {
    ImageLoader.with(this).placeholderRes(defaultRes).errorRes(defaultRes).loadUrl(url)
}

/**
 * as? can only check the adapter's class; T is erased, so the item type is not verified here.
 */
@Suppress("UNCHECKED_CAST")
fun <T> RecyclerView.Adapter<*>.asRBAdapter(): RBAdapter<T>? = this as? RBAdapter<T>

/**
 * No check happens at this point because T is erased; a wrong type throws ClassCastException only
 * where the result is used as T.
 */
@Suppress("UNCHECKED_CAST")
fun <T> Any?.cast(): T = this as T

/**
 * The block runs on the main thread after the delay.
 */
fun Fragment.postDelayed(delayMillis: Long, block: () -> Unit) {
    // A new Handler on the main looper is made for each call, so this can be called from any
    // thread.
    Handler(Looper.getMainLooper()).postDelayed({ block() }, delayMillis)
}

// ---- text ----

fun isEmptyText(text: CharSequence?): Boolean = text.isNullOrEmpty()

/**
 * Both isEmptyText forms would compile to the same static isEmptyText(CharSequence), so the
 * extension gets its own Java name; isNotEmptyText below does the same.
 */
@JvmName("isEmptyTextExt")
fun CharSequence?.isEmptyText(): Boolean = isNullOrEmpty()

fun isNotEmptyText(text: CharSequence?): Boolean = !text.isNullOrEmpty()

@JvmName("isNotEmptyTextExt")
fun CharSequence?.isNotEmptyText(): Boolean = !isNullOrEmpty()

fun isEmptyString(text: CharSequence?): Boolean = text.isNullOrEmpty()

fun isEmpty(text: CharSequence?): Boolean = text.isNullOrEmpty()

fun CharSequence?.isEmptyValue(): Boolean = isNullOrEmpty()

/**
 * The toString text is tested, so 0 and false count as not empty; only null and values that print
 * as "" do not.
 */
fun notEmpty(value: Any?): Boolean = value != null && value.toString().isNotEmpty()

/**
 * Only null or empty is checked, so " " or any other text gives true.
 */
fun String?.hasPath(): Boolean = !isNullOrEmpty()

/**
 * The text goes in unescaped, so "<b>" inside it becomes markup; htmlEscape below turns <, >, &
 * and quotes into entities. For example, colorText("5", "#ff0000") gives <font
 * color='#ff0000'>5</font>.
 */
fun colorText(text: String?, color: String): String = "<font color='$color'>${text ?: ""}</font>"

/**
 * An empty color gives the app's highlight orange.
 */
fun decorate(text: String?, color: String): String = colorText(text, if (color.isEmpty()) "#ff6600" else color)

fun htmlEscape(text: String?): String = TextUtils.htmlEncode(text ?: "")

fun htmlText(html: String?): Spanned = NumberUtils.toHtmlText(html)

fun toStyledText(html: String?): Spanned = htmlText(html)

/**
 * The brand logo on the picture server, by brand id.
 */
fun String?.toBrandIconUrl(): String = DataLoader.getPicURL() + "/brand_logo/" + (this ?: "") + ".png"

// ---- numbers ----

fun Any?.parseInt(): Int = NumberUtils.toInt(this)

fun Any?.toSafeInt(): Int = NumberUtils.toInt(this)

fun Any?.toIntSafely(): Int = NumberUtils.toInt(this)

fun Any?.parseFloat(): Float = NumberUtils.toFloat(this)

fun Any?.toSafeFloat(): Float = NumberUtils.toFloat(this)

fun toFloatValue(value: Any?): Float = NumberUtils.toFloat(value)

// ---- json ----

/**
 * False when the json cannot be read or has no such key.
 */
fun getJsonBoolean(json: String?, key: String): Boolean {
    // A null json becomes "", which JSONObject rejects, so the catch returns false. optBoolean
    // also accepts the strings "true" and "false" in any case.
    return try {
        JSONObject(json ?: "").optBoolean(key, false)
    } catch (e: Exception) {
        false
    }
}

// ---- toast ----

@JvmName("showToastExt")
fun Context.showToast(message: CharSequence?) = ToastUtil.show(this, message)

/**
 * This has the same static signature as the Context.showToast extension above, which is why that
 * extension is named showToastExt for Java.
 */
fun showToast(context: Context?, message: CharSequence?) = ToastUtil.show(context, message)

fun Context.toast(message: CharSequence?) = ToastUtil.show(this, message)

fun Fragment.toast(message: CharSequence?) = ToastUtil.show(context, message)

fun toastMessage(context: Context?, message: CharSequence?) = ToastUtil.show(context, message)

// ---- prefs ----

fun getPrefInt(context: Context?, key: String): Int = PrefsUtil.getInt(context, key)

/**
 * Writes to the default "share" file, as the other preference helpers here do.
 */
fun putPrefInt(context: Context?, key: String, value: Int) = PrefsUtil.putInt(context, key, value)

fun Context.requireIndex(key: String): Int = PrefsUtil.getInt(this, key)

fun Context.saveIndex(key: String, index: Int) = PrefsUtil.putInt(this, key, index)

// ---- intent extras ----

fun Activity.getIntentIntExtra(key: String, defaultValue: Int): Int = intent.getIntExtra(key, defaultValue)

/**
 * The default applies when the extra is missing or holds null.
 */
fun Activity.getIntentStringExtra(key: String, defaultValue: String): String = intent.getStringExtra(key) ?: defaultValue

fun Activity.getStringExtra(key: String, defaultValue: String): String = getIntentStringExtra(key, defaultValue)

fun Activity.intentExtra(key: String, defaultValue: String): String = getIntentStringExtra(key, defaultValue)

// ---- rx subscriptions tied to a screen (see LifecycleScopes) ----

fun rx.Subscription.bindLifecycle(activity: Activity?): rx.Subscription = bindToActivity(activity)

fun rx.Subscription.bindTo(activity: Activity?): rx.Subscription = bindToActivity(activity)

fun rx.Subscription.bindActivity(activity: Activity?): rx.Subscription = bindToActivity(activity)

fun rx.Subscription.bindToLife(activity: Activity?): rx.Subscription = bindToActivity(activity)

fun rx.Subscription.bindToLifecycle(activity: Activity?): rx.Subscription = bindToActivity(activity)

fun rx.Subscription.subscribeBindActivity(activity: Activity?): rx.Subscription = bindToActivity(activity)

fun Activity.subscriptions(): rx.subscriptions.CompositeSubscription = getActivityHolder()

fun Activity.disposable() = cancelActivity()

// ---- coroutine scopes (see CoroutineScopes) ----

fun Fragment.fragmentScope(): CoroutineScope = getFragmentScope()

fun Activity.activityScope(): CoroutineScope = getActivityScope()

// ---- more names the callers use ----

@JvmName("colorOfExt")
fun Context.colorOf(@ColorRes colorRes: Int): Int = getColorCompat(colorRes)

fun Context.stringOf(@androidx.annotation.StringRes stringRes: Int): String = getString(stringRes)

fun View?.visibleIf(visible: Boolean) = setVisible(visible)

fun CharSequence?.isBlankText(): Boolean = isNullOrBlank()

fun CharSequence?.isNotBlankText(): Boolean = !isNullOrBlank()

fun CharSequence?.isNullOrEmptyText(): Boolean = isNullOrEmpty()

/**
 * Digits only; anything else (or a number too big for Int) gives Int.MAX_VALUE.
 */
fun String?.toIntOrMax(): Int = this?.trim()?.toIntOrNull() ?: Int.MAX_VALUE

fun ImageView.loadImage(url: String?, @DrawableRes errorRes: Int = -1) = loadImage(this, url, errorRes)

/**
 * Because the function is inline, the lambdas are not allocated and a return inside them returns
 * from the calling function.
 */
inline fun handleNetworkState(state: Boolean, ifTrue: () -> Unit, ifFalse: () -> Unit) {
    if (state) ifTrue() else ifFalse()
}

fun Activity.stringExtra(key: String, defaultValue: String): String = getIntentStringExtra(key, defaultValue)

/**
 * This reads an intent extra, not a string resource. Activity's own getString takes an Int
 * resource id, so a String key reaches this extension.
 */
fun Activity.getString(key: String, defaultValue: String): String = getIntentStringExtra(key, defaultValue)

fun Activity.getPrefBoolean(key: String, defaultValue: Boolean): Boolean = PrefsUtil.getBoolean(this, key, defaultValue)

fun Activity.putPrefBoolean(key: String, value: Boolean) = PrefsUtil.putBoolean(this, key, value)

/**
 * The block runs on the main thread after the delay.
 */
fun Activity.runDelayed(delayMillis: Long, block: () -> Unit) {
    Handler(Looper.getMainLooper()).postDelayed({ block() }, delayMillis)
}

fun rx.Subscription.with(fragment: Fragment?): rx.Subscription = bindToFragment(fragment)

fun rx.Subscription.bind(fragment: Fragment?): rx.Subscription = bindToFragment(fragment)

fun Fragment.clearSubscriptions() = cancelFragment()

fun Activity.releaseSubscriptions() = cancelActivity()

/**
 * The key's text in the json; empty for missing json, a parse failure or a missing key.
 */
fun getJsonString(json: String?, key: String): String = json?.getJsonString(key) ?: ""

@JvmName("makeInvisibleExt")
fun View?.makeInvisible() = makeInvisible(this)

/** The drawable above the text, at its own size. */
fun TextView.setTopDrawable(drawable: android.graphics.drawable.Drawable?) {
    // Passing null for the other three sides clears any drawable already set there; the drawable
    // is sized to its intrinsic bounds.
    setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null)
}

/** The drawable right of the text, at its own size. */
fun TextView.setRightDrawable(drawable: android.graphics.drawable.Drawable?) {
    // Like setTopDrawable, this clears the left, top and bottom drawables.
    setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null)
}

fun Context.getPrefString(key: String): String? = PrefsUtil.getString(this, key)

/**
 * A null value removes the key.
 */
fun Context.putPrefString(key: String, value: String?) = PrefsUtil.putString(this, key, value)

fun View?.visibleOrGone(visible: Boolean) = setVisible(visible)

fun setVisible(view: View?, visible: Boolean) = view.setVisible(visible)
