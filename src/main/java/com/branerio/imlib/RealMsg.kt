package com.branerio.imlib

import com.tencent.imsdk.TIMElem
import com.tencent.imsdk.TIMMessage

/**
 * One element of a chat message, the unit the chat list shows.
 */
class RealMsg(val message: TIMMessage, val elem: TIMElem) {
    companion object {
        @JvmStatic
        fun create(message: TIMMessage): List<RealMsg> =
            (0 until message.elementCount.toInt()).map { RealMsg(message, message.getElement(it)) }
    }
}
