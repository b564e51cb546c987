/*
 * Shows toasts from text or string resources through the application context. Every overload ends
 * in showToastWithDuration, which skips a null context and null or empty text.
 */
package com.ralrevel.toc.util

import android.content.Context
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment

/**
 * 弹出 Toast；空文本或没有 Context 时不弹
 */
object ToastUtil {

    @JvmStatic
    fun showToastWithDuration(context: Context?, text: CharSequence?, duration: Int) {
        if (context == null || text.isNullOrEmpty()) return
        // The duration is passed through as given; Toast.LENGTH_SHORT and Toast.LENGTH_LONG are
        // the values used here.
        Toast.makeText(context.applicationContext, text, duration).show()
    }

    @JvmStatic
    fun show(context: Context?, text: CharSequence?) = showToastWithDuration(context, text, Toast.LENGTH_SHORT)

    /**
     * A fragment that is not attached has a null context, so nothing is shown.
     */
    @JvmStatic
    fun show(fragment: Fragment?, text: CharSequence?) = show(fragment?.context, text)

    @JvmStatic
    fun showToast(context: Context?, text: CharSequence?) = show(context, text)

    @JvmStatic
    fun showToast(fragment: Fragment?, text: CharSequence?) = show(fragment?.context, text)

    @JvmStatic
    fun showToast(context: Context?, text: CharSequence?, duration: Int) =
        showToastWithDuration(context, text, duration)

    @JvmStatic
    fun showShortToast(context: Context?, text: CharSequence?) = show(context, text)

    @JvmStatic
    fun showLongToast(context: Context?, text: CharSequence?) = showToastWithDuration(context, text, Toast.LENGTH_LONG)

    @JvmStatic
    fun showResToast(context: Context?, @StringRes textId: Int, duration: Int) =
        showToastWithDuration(context, context?.getString(textId), duration)

    @JvmStatic
    fun showToastResId(context: Context?, @StringRes textId: Int) = showResToast(context, textId, Toast.LENGTH_SHORT)
}
