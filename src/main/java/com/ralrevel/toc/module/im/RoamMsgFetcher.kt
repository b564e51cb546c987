/*
 * Pages roaming messages from the IM conversation, count at a time, starting before the activity's
 * lastMessage, then moves that cursor to the page's last message. Non-deleted messages are
 * appended to the caller's list and handed to finish. pageSize keeps the raw page size for the
 * loader's end-of-history check.
 */
package com.ralrevel.toc.module.im

import android.util.Log
import com.tencent.imsdk.TIMMessage
import com.tencent.imsdk.TIMMessageStatus
import com.tencent.imsdk.TIMValueCallBack
import com.tencent.imsdk.ext.message.TIMConversationExt
import org.greenrobot.eventbus.EventBus

/**
 * 从 IM SDK 拉取漫游消息
 */
internal class RoamMsgFetcher(
        private val activity: ChatActivity,
        private val ext: TIMConversationExt,
        private val count: Int
) : (MutableList<TIMMessage>, (List<TIMMessage>) -> Unit) -> Unit {

    /** The size of the last page the server returned, deleted messages included. */
    var pageSize = 0

    override fun invoke(msgs: MutableList<TIMMessage>, finish: (List<TIMMessage>) -> Unit) {
        fetchRoamMsgs(msgs, finish)
    }

    fun fetchRoamMsgs(msgs: MutableList<TIMMessage>, finish: (List<TIMMessage>) -> Unit) {
        ext.getMessage(count, activity.lastMessage, object : TIMValueCallBack<List<TIMMessage>> {
            override fun onSuccess(oMsgs: List<TIMMessage>) {
                onRoamFetched(oMsgs)
            }

            private fun onRoamFetched(oMsgs: List<TIMMessage>) {
                Log.e(activity.logTag, "获取漫游消息" + oMsgs.size.toString())
                // Set before the empty check, so an empty page leaves pageSize at 0 and the loader
                // treats the history as finished.
                pageSize = oMsgs.size
                if (oMsgs.isEmpty()) {
                    finish(msgs)
                    return
                }
                activity.lastMessage = oMsgs.last()

                // Deleted messages are dropped here but still counted: a page of 20 with 3 deleted
                // gives a pageSize of 20 and appends 17 messages.
                val validMsgs = oMsgs.filter { it.status() != TIMMessageStatus.HasDeleted }
                msgs.addAll(validMsgs)

                if (oMsgs.isNotEmpty()) ChatActivity.updateMessage(activity, oMsgs[0])
                finish(msgs)
                // lastMessage is non-null here, because it was set from this non-empty page above.
                ChatActivity.updateMessage(activity, activity.lastMessage!!)
                EventBus.getDefault().post(ImEvent(ImHelper.SessionEventType.UPDATE_UNREAD_COUNT, null))
            }

            override fun onError(code: Int, desc: String?) {
                Log.e(activity.logTag, "获取漫游消息失败" + code + ":" + desc)
            }
        })
    }
}
