/*
 * Focuses a view and asks the input method to show the soft keyboard; without an
 * InputMethodManager nothing is shown.
 */
package com.ralrevel.toc.keyboard

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

/**
 * 系统软键盘
 */
object KeyboardHelper {

    @JvmStatic
    fun show(view: View) {
        view.requestFocus()
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        imm?.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }
}
