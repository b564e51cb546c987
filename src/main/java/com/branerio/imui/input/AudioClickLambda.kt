/*
 * Hands audioClick a block that switches audio state and hides the emoji panel.
 */
package com.branerio.imui.input

import android.content.Context
import android.view.View
import com.branerio.imui.ui.gone

suspend fun ImInputUI.handleAudioClick(context: Context, view: View?) {
    audioClick?.audioClick {
        audioState()
        im_emoji?.gone()
    }
}
