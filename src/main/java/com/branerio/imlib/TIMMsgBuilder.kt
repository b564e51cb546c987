/*
 * Turns text, custom data and recorded voice into IM SDK messages and later stamps a message with
 * its offline-push settings before it is sent. Each build method adds exactly one element. build
 * reads only the first element, so it relies on that shape.
 */
package com.branerio.imlib

import com.branerio.imui.help.IMHelp
import com.branerio.imui.interfaces.MsgBuildPolicy
import com.branerio.imui.model.PushExtInfo
import com.google.gson.Gson
import com.tencent.imsdk.TIMCustomElem
import com.tencent.imsdk.TIMMessage
import com.tencent.imsdk.TIMMessageOfflinePushSettings
import com.tencent.imsdk.TIMSoundElem
import com.tencent.imsdk.TIMTextElem

/**
 * Builds IM SDK messages. A message readied by [build] carries for offline push the line shown
 * and who sent it, so that the push opens that chat.
 */
class TIMMsgBuilder : MsgBuildPolicy {
    private val gson = Gson()

    override fun buildTextMessage(text: String) = TIMMessage().apply {
        addElement(TIMTextElem().apply { this.text = text })
    }

    override fun buildCustomMessage(data: Any?, desc: String) = TIMMessage().apply {
        addElement(TIMCustomElem().apply {
            // A String is taken as ready JSON text. Any other value, such as a map or a data
            // class, is written out with Gson first.
            this.data = (data as? String ?: gson.toJson(data)).toByteArray()
            this.desc = desc
        })
    }

    override fun buildSoundMessage(path: String, seconds: Int) = TIMMessage().apply {
        addElement(TIMSoundElem().apply {
            this.path = path
            this.duration = seconds.toLong()
        })
    }

    /**
     * message must be a TIMMessage with at least one element, because both the cast and
     * getElement(0) assume it.
     */
    override fun build(message: Any, identity: String): TIMMessage {
        val msg = message as TIMMessage
        val elem = msg.getElement(0)
        msg.offlinePushSettings = TIMMessageOfflinePushSettings().apply {
            // The push line follows the element type. Anything that is neither text nor custom
            // falls to the fixed voice placeholder.
            descr = when (elem) {
                is TIMTextElem -> elem.text
                is TIMCustomElem -> elem.desc
                else -> "[语音]"
            }
            ext = gson.toJson(PushExtInfo(identity, IMHelp.nickName, 1)).toByteArray()
        }
        return msg
    }
}
