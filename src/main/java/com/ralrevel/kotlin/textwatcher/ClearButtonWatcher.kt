/*
 * Shows the given clear view while the field holds any text and hides it once the text is empty,
 * checking after every change.
 */
package com.ralrevel.kotlin.textwatcher

import android.text.Editable
import android.text.TextWatcher
import android.view.View

open class ClearButtonWatcher(private val deleteView: View) : TextWatcher {
    override fun afterTextChanged(s: Editable) {
        if (s.isEmpty()) {
            // GONE also removes the view from layout, not just from sight.
            deleteView.visibility = View.GONE
        } else {
            deleteView.visibility = View.VISIBLE
        }
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

}
