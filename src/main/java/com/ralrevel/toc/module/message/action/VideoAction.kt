/*
 * Opens VideoActivity for a message. The topic_uuid from the parsed message JSON goes under the
 * uuid key, and the isVideoSellCar and fromMsg flags are set to true.
 */
package com.ralrevel.toc.module.message.action

import android.os.Bundle
import com.privetor.data.message.MessageType
import com.privetor.data.topic.TopicMsgListInfo
import com.privetor.util.JsonUtils
import com.ralrevel.toc.module.video.VideoActivity

class VideoAction : ActivityMessageAction(VideoActivity::class.java) {

    override fun buildBundle(json: String, type: MessageType?): Bundle {
        val bundle = super.buildBundle(json, type)
        val data = JsonUtils.fromJson(json, TopicMsgListInfo::class.java) as TopicMsgListInfo

        bundle!!.putString("uuid", data.topic_uuid)
        bundle.putBoolean("isVideoSellCar", true)
        bundle.putBoolean("fromMsg", true)
        return bundle
    }
}
