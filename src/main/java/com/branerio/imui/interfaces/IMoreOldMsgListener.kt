package com.branerio.imui.interfaces

/**
 * Asked for older messages when the chat list is scrolled to its top.
 */
interface IMoreOldMsgListener {
    fun more()
}
