package com.branerio.imui.interfaces

import com.tencent.imsdk.TIMMessage

/**
 * Sends a message to the chat it belongs to; the chat screen is the sender.
 */
interface MsgSender {
    fun send(message: TIMMessage)
}
