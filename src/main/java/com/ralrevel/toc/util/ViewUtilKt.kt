/*
 * Extension and top-level helpers for Android views: screen size in pixels, resource lookups,
 * image loading, visibility toggles, click throttling, finding the host Activity and showing a
 * dimmed popup. Every remote image load builds an
 * ImageLoader.with(...).load(...).placeholder(...).error(...) chain, and the rounded and circular
 * variants show a locally decoded errorRes drawable instead when the URL is empty. Click
 * throttling keeps its state in a flag captured by the listener it installs.
 */
@file:JvmName("ViewUtilKt")

package com.ralrevel.toc.util

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.BitmapFactory
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.PopupWindow
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import com.privetor.util.UiHelper
import com.ralrevel.toc.helper2.ImageLoader

/**
 * desc:   View的通用方法，按需求不断扩充即可
 */

/**
 * 获取屏幕宽度
 */
fun Context.getScreenWidth(): Int {
    // Metrics are read from the window manager's default display, so the width is in that
    // display's pixels.
    val manager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
    val outMetrics = DisplayMetrics()
    manager.defaultDisplay.getMetrics(outMetrics)
    return outMetrics.widthPixels
}

/**
 * 获取屏幕高度
 */
fun Context.getScreenHeight(): Int {
    val manager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
    val outMetrics = DisplayMetrics()
    manager.defaultDisplay.getMetrics(outMetrics)
    return outMetrics.heightPixels
}

/**
 * 获取颜色
 */
fun Context.getColor(@ColorRes colorRes: Int): Int {
    return ContextCompat.getColor(this, colorRes)
}

/**
 * 获取字符串
 */
fun Context.getString4(@StringRes stringRes: Int): String {
    return resources.getString(stringRes)
}

/**
 * 加载图片
 */
fun ImageView.loadCircleImage(url: String?) {
    loadImage(this, url, -1)
}

/**
 * 加载圆形图片
 */
fun ImageView.loadCircleImageWithError(url: String?, @DrawableRes errorRes: Int) {
    // This circular bitmap drawable is only shown when the URL is empty; the remote path passes
    // errorRes straight to the loader as both placeholder and error image.
    val drawable = RoundedBitmapDrawableFactory.create(this.resources, BitmapFactory.decodeResource(this.resources, errorRes));
    drawable.setAntiAlias(true)
    drawable.isCircular = true;
    if (isEmptyString(url)) {
        setImageDrawable(drawable)
    } else
        ImageLoader.with(this)
                .load(url)
                .placeholder(errorRes)
                .error(errorRes)
                .circle(true)
                .into()
}

/**
 * 加载圆角图片
 */
fun ImageView.loadRoundedImage(url: String?, radius: Float) {
    loadRoundedImageWithError(url, -1, radius)
}

/**
 * 加载圆角图片
 */
fun ImageView.loadRoundedImageWithError(url: String?, @DrawableRes errorRes: Int, radius: Float) {
    val drawable = RoundedBitmapDrawableFactory.create(this.resources, BitmapFactory.decodeResource(this.resources, errorRes));
    // Only the local drawable scales radius by density, e.g. radius 8 at density 2.0 gives a 16 px
    // corner, while the loader path receives the raw radius.
    drawable.setCornerRadius(context.resources.displayMetrics.density * radius)
    drawable.setAntiAlias(true)
    if (isEmptyString(url)) {
        setImageDrawable(drawable)
    } else
        ImageLoader.with(this)
                .load(url)
                .placeholder(errorRes)
                .error(errorRes)
                .radius(radius)
                .into()
}

/**
 * 加载图片，未指定失败时显示的图片，用默认的占位图代替
 */
fun loadImage(target: View?, url: String?,@DrawableRes errorRes: Int=-1) {
    // A null target fails fast with a NullPointerException instead of skipping the load.
    if (target == null) {
        throw NullPointerException("target view is null")
    } else {
        ImageLoader.with(target)
                .load(url)
                .placeholder(errorRes)
                .error(errorRes)
                .into()
    }
}

/**
 * 加载图片，并带有回调
 */
fun loadImageWithCallback(target: View?, url: String?,@DrawableRes errorRes: Int=-1, callback: () -> Unit) {
    if (target == null) {
        throw NullPointerException("target view is null")
    } else {
        // The callback is handed to into unchanged, so ImageLoader decides when it runs.
        ImageLoader.with(target)
                .load(url)
                .placeholder(errorRes)
                .error(errorRes)
                .into(callback)
    }
}

/**
 * 加载图片，并带有回调
 */
fun View.loadImageWithListener(url: String?, callback: () -> Unit) {
    loadImageWithCallback(this, url, -1, callback)
}

/**
 * 显示
 * hide
 * makeInvisible
 */
fun show(view: View?) {
    view?.visibility = View.VISIBLE
}

fun hide(view: View?) {
    view?.visibility = View.GONE
}

fun makeInvisible(view: View?) {
    view?.visibility = View.INVISIBLE
}

/**
 * False gives GONE, which drops the view's layout space, unlike setInvisible; a null receiver does
 * nothing.
 */
fun View?.setVisible(visible: Boolean) {
    if (visible)
        this?.visibility = View.VISIBLE
    else
        this?.visibility = View.GONE
}

fun View?.setInvisible(invisible: Boolean) {
    if (invisible)
        makeInvisible(this)
    else
        show(this)
}

/**
 * 防止重复点击，点击后在 delay 毫秒内忽略后续点击
 */
fun View?.setThrottledClickListener(delay: Long = 1000L, listener: (View) -> Unit) {
    // Each call installs a new listener with its own flag, so calling this again does not share
    // state with an earlier listener.
    var enabled = true
    this?.setOnClickListener {
        if (enabled) {
            enabled = false
            listener(it)
            // The flag is reset through the view's message queue. With the default 1000 ms, a
            // second tap 300 ms after the first is ignored, while a tap at 1100 ms runs the
            // listener.
            this.postDelayed({ enabled = true }, delay)
        }
    }
}

fun View.getActivity(): Activity? {
    // A view's context may be a wrapper around the Activity, so the lookup walks the chain rather
    // than casting directly.
    return context.findActivity()
}

/**
 * 沿 ContextWrapper 链查找，返回遇到的第一个 Activity（找不到则返回 null）
 */
fun Context.findActivity(): Activity? {
    var current: Context? = this
    while (current != null) {
        // The walk returns the first Activity found along the base context chain.
        if (current is Activity) {
            return current
        }
        // A context that is neither an Activity nor a ContextWrapper ends the walk, and the
        // function returns null.
        current = if (current is ContextWrapper) current.baseContext else null
    }
    return null
}

fun PopupWindow.showPopupWindow(activity: Activity, onDismiss: () -> Unit, parent: View, gravity: Int, x: Int = 0, y: Int = 0) {
    // The window is dimmed before the popup is shown. The dismiss listener set afterwards replaces
    // any earlier one, restores alpha to 1 and only then calls onDismiss.
    UiHelper.setWindowAlpha(activity, 0.5f)
    showAtLocation(parent, gravity, x, y)
    setOnDismissListener {
        UiHelper.setWindowAlpha(activity, 1f)
        onDismiss()
    }
}
