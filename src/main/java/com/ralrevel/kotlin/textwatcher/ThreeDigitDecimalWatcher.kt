/*
 * Limits a field to at most three integer digits and two decimals, so 999.99 is the largest value.
 * The inherited afterTextChanged toggles deleteView4.
 */
package com.ralrevel.kotlin.textwatcher

import android.text.TextUtils
import android.view.View
import android.widget.EditText
import java.util.regex.Pattern

class ThreeDigitDecimalWatcher(private val editText: EditText, private val deleteView4: View) : ClearButtonWatcher(deleteView4) {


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
        // "1000" is cut to "100", "1.234" to "1.23", and "05" to "0".
        val p = "^(?:0\\.\\d{0,2}|[1-9]\\d{0,2}(?:\\.\\d{0,2})?)$"
        val pattern = Pattern.compile(p)
        val matcher = pattern.matcher(s.toString())
        if (!matcher.matches()) {
            editText.setText(s.toString().substring(0, s.toString().length - 1))
            editText.setSelection(editText.text.length)
        }
    }
}
