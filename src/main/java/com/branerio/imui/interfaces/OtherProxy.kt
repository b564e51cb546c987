package com.branerio.imui.interfaces

import com.tencent.imsdk.TIMMessage

/**
 * Builds the message of a button of the input panel's button grid and hands it to send.
 */
interface OtherProxy {
    fun proxy(type: Int, send: (TIMMessage) -> Unit)
}
