/*
 * A TextWatcher whose three callbacks do nothing, so subclasses override only the callbacks they
 * need.
 */
package com.ralrevel.kotlin.textwatcher

import android.text.Editable
import android.text.TextWatcher

open class EmptyTextWatcher : TextWatcher {
    override fun afterTextChanged(s: Editable) {

    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

    }

}
