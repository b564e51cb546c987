// Stand-in for Anko (org.jetbrains.anko, anko-sdk25): the view builders view, textView, imageView, linearLayout, frameLayout.
@file:JvmName("Sdk25ViewsKt")

package org.jetbrains.anko

import android.view.View
import android.view.ViewManager
import android.widget.ImageView
import android.widget.TextView
import org.jetbrains.anko.internals.AnkoInternals

/** Builds a view with [factory], runs [init] on it, then adds it to this parent. */
inline fun <T : View> ViewManager.ankoView(factory: (android.content.Context) -> T, init: T.() -> Unit): T {
    val ctx = when (this) {
        is android.view.ViewGroup -> context
        else -> throw AnkoException("$this is the wrong parent")
    }
    val view = factory(ctx)
    view.init()
    AnkoInternals.addView(this, view)
    return view
}

inline fun ViewManager.view(init: View.() -> Unit): View = ankoView(::View, init)

inline fun ViewManager.textView(init: TextView.() -> Unit): TextView = ankoView(::TextView, init)

inline fun ViewManager.imageView(init: ImageView.() -> Unit): ImageView = ankoView(::ImageView, init)

inline fun ViewManager.linearLayout(init: _LinearLayout.() -> Unit): android.widget.LinearLayout = ankoView(::_LinearLayout, init)

inline fun ViewManager.frameLayout(init: _FrameLayout.() -> Unit): android.widget.FrameLayout = ankoView(::_FrameLayout, init)
