/*
 * Toggles the button grid after leaving audio mode and hiding the emoji panel.
 */
package com.branerio.imui.input

import android.content.Context
import android.view.View
import com.branerio.imui.ui.gone
import com.branerio.imui.ui.isShow

suspend fun ImInputUI.handleTextFocus(context: Context, view: View?) {
    if (inAudio) {
        audioState()
    }
    gv_button?.isShow(gv_button!!.visibility == View.GONE)
    im_emoji?.gone()
    // The keyboard opens only when the text field has focus and the grid ended hidden; otherwise
    // it closes and focus clears.
    if (et_text!!.isFocused) {
        if (gv_button!!.visibility == View.GONE) {
            openKeybord(et_text!!)
            return
        }
    }
    closeKeybord(et_text!!)
    et_text?.clearFocus()
}
