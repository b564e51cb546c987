/*
 * Limits a field to at most two integer digits and two decimals, so 99.99 is the largest value.
 * The inherited afterTextChanged toggles deleteView2.
 */
package com.ralrevel.kotlin.textwatcher

import android.text.TextUtils
import android.view.View
import android.widget.EditText
import java.util.regex.Pattern

class TwoDigitDecimalWatcher(private val editText: EditText, private val deleteView2: View) : ClearButtonWatcher(deleteView2) {


    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        //删除了所有输入之后不做校验
        if (TextUtils.isEmpty(s.toString()) || s.toString() == "0") {
            return
        }
        if (s[0] == '.') {
            editText.setText("0.")
            editText.setSelection(2)
            return
        }
        // "100" is cut to "10", "9.999" to "9.99", and "05" to "0".
        val p = "^(?:0\\.\\d{0,2}|[1-9]\\d?(?:\\.\\d{0,2})?)$"
        val pattern = Pattern.compile(p)
        val matcher = pattern.matcher(s.toString())
        if (!matcher.matches()) {
            editText.setText(s.toString().substring(0, s.toString().length - 1))
            editText.setSelection(editText.text.length)
        }
    }
}
