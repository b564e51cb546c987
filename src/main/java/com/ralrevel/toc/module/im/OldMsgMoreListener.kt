/*
 * Lets the IM UI request another page of history through the shared loader, appending without
 * clearing.
 */
package com.ralrevel.toc.module.im

import com.branerio.imui.interfaces.IMoreOldMsgListener

/**
 * 加载更多历史消息
 */
internal class OldMsgMoreListener(
        private val loader: OldMsgLoader
) : IMoreOldMsgListener {

    override fun more() {
        loader.loadOldMessages()
    }
}
