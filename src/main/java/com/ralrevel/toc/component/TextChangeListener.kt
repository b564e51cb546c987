/*
 * TextWatcher that forwards each of the three text-change events to an optional lambda set through
 * its setter. An unset lambda makes that event a no-op, and setting again replaces the lambda.
 */
package com.ralrevel.toc.component

import android.text.Editable
import android.text.TextWatcher

/**
 * TextView 的文本变化监听
 */
class TextChangeListener : TextWatcher {
    private var beforeTextChangedCallback: ((CharSequence?, Int, Int, Int) -> Unit)? = null
    private var onTextChangedCallback: ((CharSequence?, Int, Int, Int) -> Unit)? = null

    private var afterTextChangedCallback: ((Editable?) -> Unit)? = null

    fun setAfterTextChangedListener(afterTextChanged: (Editable?) -> Unit) {
        afterTextChangedCallback = afterTextChanged
    }

    override fun afterTextChanged(s: Editable?) {
        afterTextChangedCallback?.invoke(s)
    }

    fun setBeforeTextChangedListener(beforeTextChanged: (CharSequence?, Int, Int, Int) -> Unit) {
        beforeTextChangedCallback = beforeTextChanged
    }

    /**
     * Here count characters starting at start are about to be replaced by after new ones.
     */
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        beforeTextChangedCallback?.invoke(s, start, count, after)
    }

    fun setOnTextChangedListener(onTextChanged: (CharSequence?, Int, Int, Int) -> Unit) {
        onTextChangedCallback = onTextChanged
    }

    /**
     * Here before old characters starting at start have been replaced by count new ones.
     */
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        onTextChangedCallback?.invoke(s, start, before, count)
    }
}
