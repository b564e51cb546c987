/*
 * Keeps a field to a number with at most four integer digits and two decimals by trimming bad
 * edits in onTextChanged. The inherited afterTextChanged shows or hides deleteView3.
 */
package com.ralrevel.kotlin.textwatcher

import android.text.TextUtils
import android.view.View
import android.widget.EditText
import java.util.regex.Pattern

open class ClearableDecimalWatcher(private val editText: EditText, private val deleteView3: View) : ClearButtonWatcher(deleteView3) {


    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        //删除了所有输入之后不做校验
        if (TextUtils.isEmpty(s.toString()) || s.toString() == "0") {
            return
        }
        // A leading point turns the whole text into "0." with the cursor after it, dropping
        // anything typed after the point.
        if (s[0] == '.') {
            editText.setText("0.")
            editText.setSelection(2)
            return
        }
        // A leading 0 must be followed by a point: "05" is cut to "0", "12345" to "1234" and
        // "1.234" to "1.23".
        val p = "^(?:0\\.\\d{0,2}|[1-9]\\d{0,3}(?:\\.\\d{0,2})?)$"
        val pattern = Pattern.compile(p)
        val matcher = pattern.matcher(s.toString())
        if (!matcher.matches()) {
            editText.setText(s.toString().substring(0, s.toString().length - 1))
            editText.setSelection(editText.text.length)
        }
    }
}
