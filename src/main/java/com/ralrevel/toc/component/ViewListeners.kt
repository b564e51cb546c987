/*
 * DSL helpers that build a listener, let the lambda set its callbacks, then attach it; each call
 * adds a new listener rather than replacing earlier ones.
 */
package com.ralrevel.toc.component

import android.widget.TextView
import com.google.android.material.tabs.TabLayout

fun TextView.addTextWatcher(init: TextChangeListener.() -> Unit) {
    val listener = TextChangeListener()
    listener.init()
    addTextChangedListener(listener)
}

fun TabLayout.addTabSelectedListener(init: TabSelectionListener.() -> Unit) {
    val listener = TabSelectionListener()
    listener.init()
    addOnTabSelectedListener(listener)
}
