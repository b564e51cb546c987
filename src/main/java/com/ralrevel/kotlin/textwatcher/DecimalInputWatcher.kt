/*
 * Applies the same limit of four integer digits and two decimals, but with no clear view;
 * RangeErrorWatcher extends it.
 */
package com.ralrevel.kotlin.textwatcher

import android.text.TextUtils
import android.widget.EditText
import java.util.regex.Pattern

open class DecimalInputWatcher(private val editText: EditText) : SimpleTextWatcher() {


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
        val p = "^(?:0\\.\\d{0,2}|[1-9]\\d{0,3}(?:\\.\\d{0,2})?)$"
        val pattern = Pattern.compile(p)
        val matcher = pattern.matcher(s.toString())
        if (!matcher.matches()) {
            // Only the last character is removed, wherever the rejected keystroke went. setText
            // notifies the attached watchers again, and the shorter text then passes.
            editText.setText(s.toString().substring(0, s.toString().length - 1))
            editText.setSelection(editText.text.length)
        }
    }
}
