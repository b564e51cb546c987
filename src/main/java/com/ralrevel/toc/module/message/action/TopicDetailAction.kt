/*
 * Opens TopicDetailActivity for a topic message.
 */
package com.ralrevel.toc.module.message.action

import android.os.Bundle
import com.privetor.data.message.MessageType
import com.privetor.data.topic.TopicMsgListInfo
import com.privetor.util.JsonUtils
import com.ralrevel.toc.module.topic.detail.TopicDetailActivity

/**
 * 动态详情
 */
class TopicDetailAction : ActivityMessageAction(TopicDetailActivity::class.java) {

    override fun buildBundle(json: String, type: MessageType?): Bundle {
        val bundle = super.buildBundle(json, type)
        val data = JsonUtils.fromJson(json, TopicMsgListInfo::class.java) as TopicMsgListInfo

        // The uuid key receives the topic_uuid from the message JSON, not the message's own uuid.
        bundle!!.putString("uuid", data.topic_uuid)
        return bundle
    }
}
