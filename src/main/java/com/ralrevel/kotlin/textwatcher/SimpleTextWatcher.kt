/*
 * An abstract no-op TextWatcher. DecimalInputWatcher and PriceRangeWatcher extend it to override
 * only the callbacks they use.
 */
package com.ralrevel.kotlin.textwatcher

import android.text.Editable
import android.text.TextWatcher

abstract class SimpleTextWatcher : TextWatcher {
    override fun afterTextChanged(s: Editable) {

    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

    }

}
