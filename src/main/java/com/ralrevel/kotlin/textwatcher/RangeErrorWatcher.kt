/*
 * Combines the four-integer-digit decimal limit on editText with a range check across two fields.
 * The check changes the separate background views rather than the edit texts.
 */
package com.ralrevel.kotlin.textwatcher

import android.text.Editable
import android.view.View
import android.widget.EditText
import com.privetor.activity.R
import com.ralrevel.toc.callback.DeleteClickListener

open class RangeErrorWatcher(editText: EditText,
                             private val lowerEditText: EditText,
                             private val upperEditText: EditText,
                             private val errorView: View,
                             private val lowerEditView: View,
                             private val upperEditView: View,
                             private val checkCallback: DeleteClickListener?) : DecimalInputWatcher(editText) {
    /**
     * Only delegates, so the inherited trimming runs on editText.
     */
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        super.onTextChanged(s, start, before, count)
    }

    /**
     * Both fields are reread on every change, and the backgrounds and errorView are reset before
     * the comparison. An error shows only when both values parse and the lower is greater, such as
     * 30 against 10.
     */
    override fun afterTextChanged(s: Editable) {
        val lower = lowerEditText.text.toString()
        val upper = upperEditText.text.toString()
        val ll = lower.toFloatOrNull()
        val uu = upper.toFloatOrNull()
        lowerEditView.setBackgroundResource(R.drawable.button_4dp_f5f5f5)
        upperEditView.setBackgroundResource(R.drawable.button_4dp_f5f5f5)
        errorView.visibility = View.GONE
        if (ll != null && uu != null) {
            if (ll > uu) {
                lowerEditView.setBackgroundResource(R.drawable.button_4dp_f5f5f5_error)
                upperEditView.setBackgroundResource(R.drawable.button_4dp_f5f5f5_error)
                errorView.visibility = View.VISIBLE
            }
        }
        // Unlike PriceRangeWatcher, this is called after every change, even when a field is empty
        // or the range is in error.
        checkCallback?.onRangeChanged()
    }
}
