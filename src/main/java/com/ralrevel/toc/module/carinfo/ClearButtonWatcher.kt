/*
 * Toggles a clear icon so that it is visible only while the watched text is non-empty; null text
 * hides it.
 */
package com.ralrevel.toc.module.carinfo

import android.os.Handler
import android.text.Editable
import android.widget.ImageView

import com.privetor.component.DebounceTextWatcher
import com.ralrevel.toc.util.visibleIf

class ClearButtonWatcher(private val iv: ImageView, handler: Handler) : DebounceTextWatcher(handler) {
    override fun afterTextChanged(s: Editable?) {
        iv.visibleIf(s != null && s.isNotEmpty())
    }
}
