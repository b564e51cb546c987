/*
 * Shows a count out of 17 from vinEditText.vin after each edit, then hands the change to
 * VinEditText.FormatTextWatcher. That watcher is built with a ClearButtonWatcher for deleteView.
 */
package com.ralrevel.kotlin.textwatcher

import android.text.Editable
import android.view.View
import android.widget.TextView
import com.privetor.component.VinEditText

class VinCounterWatcher(private val vinEditText: VinEditText, private val numView: TextView, private val deleteView: View) : VinEditText.FormatTextWatcher(vinEditText, object : ClearButtonWatcher(deleteView) {}) {
    override fun afterTextChanged(s: Editable) {
        // The count uses vinEditText.vin, not the length of s.
        numView.text = "${vinEditText.vin.length}/17"
        super.afterTextChanged(s)
    }

    // These empty overrides replace the superclass callbacks, so its behaviour for these two
    // events does not run.
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
    }
}
