/*
 * Limits what can be typed into an EditText by checking each edit against a regular expression and
 * removing the last character when the text fails. Each watcher checks the text in onTextChanged.
 * On a mismatch it posts the rejected text to its own main-looper Handler, which later sets the
 * text to all but its last character and puts the cursor at the end. Every instance gets a
 * DecimalWatcher when it is constructed, and setmode adds another watcher beside it.
 */
package com.ralrevel.toc.component

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.widget.EditText
import java.util.regex.Pattern

/**
*editText 正则 输入 限制小数点后两位
*
*@see RegexEditText.DecimalWatcher
*/
class RegexEditText:EditText{
    /**
     * Codes passed as Message.what. The handlers below branch on these constants, not on msg.what.
     */
    companion object {
        private var integerWhat = 100001
        private var decimalWhat = 100002
    }
    constructor(context: Context):super(context){
        attachWatcher()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context,attrs){
        attachWatcher()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr){
        attachWatcher()
    }

    /**
     * Each constructor calls this, so every instance starts with the decimal limit.
     */
    private fun attachWatcher() {
        addTextChangedListener(DecimalWatcher(this))
    }
    /**
     * Mode 1 adds a DecimalWatcher and mode 2 an IntegerWatcher; any other value does nothing.
     * Earlier watchers stay attached.
     */
    fun setmode(mode:Int){
        when(mode){
            1-> addTextChangedListener(DecimalWatcher(this))
            2-> addTextChangedListener(IntegerWatcher(this))
        }
    }
    class IntegerWatcher(editText: EditText) : TextWatcher {
        var editText  = editText
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            // Empty text and a lone "0" are accepted without matching.
            if (TextUtils.isEmpty(s.toString()) || s.toString() == "0")
                return
            // A leading dot becomes "0." with the cursor after the dot. setText calls this watcher
            // again, this time with "0.".
            if (s[0] == '.') {
                editText.setText("0.")
                editText.setSelection(2)
                return
            }
            if (!s.toString().contains(".")) {
                // Without a dot, the whole text must be 1, 10 or 100, a digit 1-9 optionally
                // followed by 0, or one or two nonzero digits. For example "25" passes and "101"
                // is cut to "10".
                val p = Pattern.compile("^([1][0]{0,2}?)|^([1-9][0]{0,1}?)|^([1-9]{1,2}?)")
                val m = p.matcher(s.toString())
                if (!m.matches()) {
                    // Posting defers the reset until after this callback returns instead of
                    // changing the text during it.
                    handler.obtainMessage(integerWhat,s.toString()).sendToTarget()
                }
            }
            if (s.toString().contains(".")) {
                // With a dot, the text must be "0." or one or two digits starting 1-9 and a dot,
                // each followed by up to two digits. For example "12.345" is cut to "12.34".
                val p = Pattern.compile("^([0][.][0-9]{0,2}?)|^([1-9][0-9]{0,1}?)([.][0-9]{0,2}?)")
                val m = p.matcher(s.toString())
                if (!m.matches()) {
                    handler.obtainMessage(integerWhat,s.toString()).sendToTarget()
                }
            }
        }

        override fun afterTextChanged(s: Editable) {
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }
        var handler:Handler = object:Handler(Looper.getMainLooper()){
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                // The branch tests integerWhat against itself, so it runs for every message sent
                // here.
                when(integerWhat){
                  integerWhat->{
                      val s = msg.obj as String
                            // The last character is removed wherever the edit happened. setText
                            // fires the watcher again, so text that still fails loses one more
                            // character on each pass.
                            editText.setText(s.substring(0, s.length - 1))
                            editText.setSelection(s.length - 1)
                    }
                }
            }
        }
    }
    class DecimalWatcher internal constructor(editText: EditText) : TextWatcher {
        var editText  = editText
        override fun onTextChanged(s: CharSequence,
                                   start: Int,
                                   before: Int,
                                   count: Int) {
            if (TextUtils.isEmpty(s.toString()) || s.toString() == "0")
                return
            if (s[0] == '.') {
                editText.setText("0.")
                editText.setSelection(2)
                return
            }
            // The text must be "0." followed by up to two digits, or one to four digits starting
            // 1-9 with an optional dot and up to two digits. For example "12345" becomes "1234"
            // and "05" becomes "0".
            val p = Pattern.compile("^(?:0\\.\\d{0,2}|[1-9]\\d{0,3}(?:\\.\\d{0,2})?)$")
            val m = p.matcher(s.toString())
            if (!m.matches()) {
                handler.obtainMessage(decimalWhat,s.toString()).sendToTarget()
            }
        }

        override fun afterTextChanged(s: Editable) {}
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

        var handler:Handler = object:Handler(Looper.getMainLooper()){
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                when(decimalWhat){
                   decimalWhat->{
                       val s = msg.obj as String
                            editText.setText(s.substring(0, s.length - 1))
                            editText.setSelection(s.length - 1)
                    }
                }
            }
        }
    }
}
