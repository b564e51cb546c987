package com.ralrevel.toc.module.im

import java.util.Date

/**
 * 会话列表的一行：对方 id、昵称/头像（资料查到后填入）、最后一条消息摘要、时间、未读数
 */
class IMSession(
    val peer: String,
    var name: String,
    var content: String,
    date: Date,
    val unreadCount: Long
) {
    var faceUrl: String? = null

    /** Time of the last message, in milliseconds. */
    val time: Long = date.time

    /** The last message's digest. */
    val lastMessage: String
        get() = content
}
