package com.branerio.imui.help

import com.tencent.imsdk.TIMConversationType
import com.tencent.imsdk.TIMManager
import com.tencent.imsdk.TIMMessage
import com.tencent.imsdk.TIMValueCallBack

class ConversationManager {
    /**
     * Hands the message to the conversation with peer; the send's outcome goes to callBack. The
     * result fails only when the message could not be handed over.
     */
    fun sendMessage(message: TIMMessage, callBack: TIMValueCallBack<TIMMessage>?, type: TIMConversationType, peer: String): Result<TIMMessage> =
        runCatching {
            TIMManager.getInstance().getConversation(type, peer).sendMessage(message, callBack)
            message
        }
}
