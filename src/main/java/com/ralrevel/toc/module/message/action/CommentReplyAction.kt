/*
 * Opens TopicCommentDetailActivity for a reply to a comment by parsing the bound message JSON into
 * TopicMsgListInfo and adding its uuid, topic_uuid and follow_uuid with from_msg_comment set.
 * These puts follow super.buildBundle, so they replace any configured parameters with the same
 * keys; follow_comment_count is sent as the string "1".
 */
package com.ralrevel.toc.module.message.action

import android.os.Bundle
import com.privetor.data.message.MessageType
import com.privetor.data.topic.TopicMsgListInfo
import com.privetor.util.JsonUtils
import com.ralrevel.toc.module.topic.comment.TopicCommentDetailActivity

class CommentReplyAction : ActivityMessageAction(TopicCommentDetailActivity::class.java) {

    override fun buildBundle(json: String, type: MessageType?): Bundle {
        val bundle = super.buildBundle(json, type)

        val data = JsonUtils.fromJson(json, TopicMsgListInfo::class.java) as TopicMsgListInfo


        bundle!!.putString("uuid", data.uuid)
        bundle.putString("topic_uuid", data.topic_uuid)
        bundle.putString("follow_uuid", data.follow_uuid)
        bundle.putBoolean("from_msg_comment", true)
        bundle.putString("follow_comment_count", "1")
        return bundle
    }
}
