/*
 * Opens TopicCommentDetailActivity for a comment on a topic, passing the parsed uuid and
 * topic_uuid with from_msg_topic_comment set and follow_comment_count as the string "1". The keys
 * are put after super.buildBundle, so they replace configured parameters of the same name.
 */
package com.ralrevel.toc.module.message.action

import android.os.Bundle
import com.privetor.data.message.MessageType
import com.privetor.data.topic.TopicMsgListInfo
import com.privetor.util.JsonUtils
import com.ralrevel.toc.module.topic.comment.TopicCommentDetailActivity

class TopicCommentAction : ActivityMessageAction(TopicCommentDetailActivity::class.java) {

    override fun buildBundle(json: String, type: MessageType?): Bundle {
        val bundle = super.buildBundle(json, type)
        val data = JsonUtils.fromJson(json, TopicMsgListInfo::class.java) as TopicMsgListInfo

        bundle!!.putString("uuid", data.uuid)
        bundle.putString("topic_uuid", data.topic_uuid)
        bundle.putString("follow_comment_count", "1")
        bundle.putBoolean("from_msg_topic_comment", true)
        return bundle
    }
}
