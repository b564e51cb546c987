package com.ralrevel.toc.module.im

import com.privetor.activity.R
import com.branerio.imlib.RealMsg
import com.branerio.imui.ui.IMUI
import com.tencent.imsdk.TIMMessage

/**
 * 加载历史消息
 */
internal class OldMsgLoader(
        private val activity: ChatActivity,
        private val fetcher: RoamMsgFetcher,
        private val count: Int
) : (Boolean) -> Unit {

    override fun invoke(clear: Boolean) {
        loadOldMessages(clear)
    }

    /**
     * clear defaults to false for paging and is passed on to IMUI.oldMsgs.
     */
    fun loadOldMessages(clear: Boolean = false) {
        fetcher(ArrayList()) { oMsgs ->
            if (fetcher.pageSize > 0) {
                val msgs = ArrayList<RealMsg>()
                for (oMsg: TIMMessage in oMsgs) {
                    // One TIMMessage can yield several RealMsg entries.
                    val realMsgs = RealMsg.create(oMsg)
                    msgs.addAll(realMsgs)
                }
                msgs.reverse()
                activity.findViewById<IMUI>(R.id.im_ui).oldMsgs(msgs, clear)
                // A short page from the server marks the history as fully loaded. Its size counts
                // deleted messages too, so with count 20 and 2 deleted, 20 is a full page.
                if (fetcher.pageSize < count) activity.findViewById<IMUI>(R.id.im_ui).allInit()
            } else {
                activity.findViewById<IMUI>(R.id.im_ui).allInit()
            }
        }
    }
}
