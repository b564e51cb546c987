/*
 * Adapts a lambda into a TextWatcher that passes the nullable Editable to it after each change and
 * ignores the other callbacks.
 */
package com.ralrevel.kotlin.textwatcher

import android.text.Editable
import android.text.TextWatcher

class FunctionTextWatcher(val listener: (Editable?) -> Unit) : TextWatcher {

    override fun afterTextChanged(s: Editable?) {
        listener(s)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

}
