/*
 * Opens TopicCommentDetailActivity for a topic comment on a video-sell-car post, sending the
 * parsed uuid and topic_uuid, follow_comment_count "1", from_msg_topic_comment and
 * jump_video_sell_car. It differs from the topic comment action only by that last flag, and its
 * values override configured parameters of the same key.
 */
package com.ralrevel.toc.module.message.action

import android.os.Bundle
import com.privetor.data.message.MessageType
import com.privetor.data.topic.TopicMsgListInfo
import com.privetor.util.JsonUtils
import com.ralrevel.toc.module.topic.comment.TopicCommentDetailActivity

/**
 * 视频卖车-评论的评论列表
 */
class VideoSellCarTopicCommentAction : ActivityMessageAction(TopicCommentDetailActivity::class.java) {

    override fun buildBundle(json: String, type: MessageType?): Bundle {
        val bundle = super.buildBundle(json, type)

        val data = JsonUtils.fromJson(json, TopicMsgListInfo::class.java) as TopicMsgListInfo

        bundle!!.putString("uuid", data.uuid)
        bundle.putString("topic_uuid", data.topic_uuid)
        bundle.putString("follow_comment_count", "1")
        bundle.putBoolean("from_msg_topic_comment", true)
        bundle.putBoolean("jump_video_sell_car", true)
        return bundle
    }
}
