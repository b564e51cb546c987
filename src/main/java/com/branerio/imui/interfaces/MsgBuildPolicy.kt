package com.branerio.imui.interfaces

import com.tencent.imsdk.TIMMessage

/**
 * Builds the chat messages: text, custom (a JSON text or an object written as JSON, with the
 * line shown for it) and voice; [build] readies one for sending by the user [identity].
 */
interface MsgBuildPolicy {
    fun buildTextMessage(text: String): TIMMessage

    fun buildCustomMessage(data: Any?, desc: String): TIMMessage

    fun buildSoundMessage(path: String, seconds: Int): TIMMessage

    fun build(message: Any, identity: String): TIMMessage
}
