/*
 * Toggles the emoji panel against the soft keyboard, leaving audio mode and hiding the button
 * grid.
 */
package com.branerio.imui.input

import android.content.Context
import android.view.View
import com.branerio.imui.ui.gone
import com.branerio.imui.ui.isShow

suspend fun ImInputUI.handleKeyboardToggle(context: Context, view: View?) {
    if (inAudio) {
        audioState()
    }
    im_emoji?.isShow(im_emoji!!.visibility == View.GONE)
    if (gv_button!!.visibility != View.GONE) {
        gv_button?.gone()
    }
    // Read after the toggle: a hidden panel opens the keyboard, a shown one closes it.
    if (im_emoji!!.visibility == View.GONE) {
        openKeybord(et_text!!)
    } else {
        closeKeybord(et_text!!)
        et_text?.clearFocus()
    }
}
