/*
 * Updates a label with how many of 256 characters are still free after each edit.
 */
package com.ralrevel.kotlin.textwatcher

import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView

class TextLimitWatcher(private val numberView: TextView) : TextWatcher {

    override fun afterTextChanged(s: Editable) {
        // Above 256 characters, the label keeps its last text. At 200 characters it shows 56.
        if (s.length <= 256) {
            numberView.text = "还可输入" + (256 - s.length) + "字"
        }
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

    }
}
