/*
 * Checks a lower and upper price pair after an edit in either field, marking both fields and
 * showing errorView when the lower value is higher.
 */
package com.ralrevel.kotlin.textwatcher

import android.text.Editable
import android.view.View
import android.widget.EditText
import com.privetor.activity.R
import com.ralrevel.toc.callback.DeleteClickListener

open class PriceRangeWatcher(private val lowerEditText: EditText, private val upperEditText: EditText, private val errorView: View,
                             private val checkCallback: DeleteClickListener) : SimpleTextWatcher() {

    /**
     * Both fields are reread, so it does not matter which field this watcher is attached to.
     */
    override fun afterTextChanged(s: Editable) {
        val lower = lowerEditText.text.toString()
        val upper = upperEditText.text.toString()
        val ll = lower.toFloatOrNull()
        val uu = upper.toFloatOrNull()
        // The normal look is reset first, so an error clears once the range is fixed.
        lowerEditText.setBackgroundResource(R.drawable.mine_shape)
        upperEditText.setBackgroundResource(R.drawable.mine_shape)
        errorView.visibility = View.GONE
        // If either field does not parse as a float, for example when it is empty, nothing is
        // marked and the callback is not called.
        if (ll != null && uu != null) {
            if (ll > uu) {
                lowerEditText.setBackgroundResource(R.drawable.et_error_shape)
                upperEditText.setBackgroundResource(R.drawable.et_error_shape)
                errorView.visibility = View.VISIBLE
            } else if (0f != ll || 0f != uu) {
                checkCallback.onRangeChanged()
            }
        }
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
    }
}
