package com.branerio.imui.model

/**
 * The JSON a chat message carries for offline push: who sent it, so that a tap opens that chat.
 */
data class PushExtInfo(
    var identifier: String? = null,
    var nick_name: String? = null,
    var conversation_type: Int = 1
)
