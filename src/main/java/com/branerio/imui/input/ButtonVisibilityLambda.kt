/*
 * When show is true, hides the button grid and emoji panel; otherwise does nothing.
 */
package com.branerio.imui.input

import android.content.Context
import android.view.View
import com.branerio.imui.ui.gone

suspend fun ImInputUI.handleButtonVisibility(context: Context, view: View, show: Boolean) {
    if (show) {
        gv_button?.gone()
        im_emoji?.gone()
    }
}
