/*
 * Opens TopicCommentDetailActivity for a comment on a video. It sends the same keys as a comment
 * reply, which are uuid, topic_uuid, follow_uuid, from_msg_comment and follow_comment_count "1",
 * plus jump_video set to true. The values come from the message JSON parsed as TopicMsgListInfo
 * and override configured parameters with the same keys.
 */
package com.ralrevel.toc.module.message.action

import android.os.Bundle
import com.privetor.data.message.MessageType
import com.privetor.data.topic.TopicMsgListInfo
import com.privetor.util.JsonUtils
import com.ralrevel.toc.module.topic.comment.TopicCommentDetailActivity

class VideoCommentAction : ActivityMessageAction(TopicCommentDetailActivity::class.java) {

    override fun buildBundle(json: String, type: MessageType?): Bundle {
        val bundle = super.buildBundle(json, type)

        val data = JsonUtils.fromJson(json, TopicMsgListInfo::class.java) as TopicMsgListInfo

        bundle!!.putString("uuid", data.uuid)
        bundle.putString("topic_uuid", data.topic_uuid)
        bundle.putString("follow_uuid", data.follow_uuid)
        bundle.putBoolean("from_msg_comment", true)
        bundle.putBoolean("jump_video", true)
        bundle.putString("follow_comment_count", "1")

        return bundle
    }
}
