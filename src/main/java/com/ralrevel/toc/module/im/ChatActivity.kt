/*
 * Chat screen for one conversation, given by peer and a numeric type. Messages appear through
 * IMUI; OldMsgLoader pages history with RoamMsgFetcher, 20 at a time, and reload resets
 * lastMessage and loads again from the newest. Sent messages, revokes and new messages from the
 * peer each cause a reload, the last two arriving as ImEvent through EventBus between onCreate and
 * onDestroy. updateMessage marks the chat read and broadcasts to the unread badges.
 */
package com.ralrevel.toc.module.im

import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.branerio.imui.help.IMHelp
import com.branerio.imui.interfaces.IMoreOldMsgListener
import com.branerio.imui.interfaces.MsgSender
import com.branerio.imui.ui.IMUI
import com.privetor.activity.BaseActivity
import com.privetor.activity.R
import com.ralrevel.toc.util.ToastUtil
import com.tencent.imsdk.TIMCallBack
import com.tencent.imsdk.TIMConversationType
import com.tencent.imsdk.TIMManager
import com.tencent.imsdk.TIMMessage
import com.tencent.imsdk.TIMValueCallBack
import com.tencent.imsdk.ext.message.TIMConversationExt
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 聊天页。入参：peer 对方 id，name 对方昵称，conversation_type 会话类型（1 单聊 2 群 3 系统，默认单聊）
 */
class ChatActivity : BaseActivity(), MsgSender {

    /**
     * Also used as the log tag in the companion's updateMessage.
     */
    val logTag = "ChatActivity"

    /** The oldest message loaded so far; older pages are fetched from it. */
    var lastMessage: TIMMessage? = null

    /**
     * Conversation id; empty when the peer extra is missing.
     */
    private var peer = ""
    private var conversationType = TIMConversationType.C2C
    private lateinit var oldMsgLoader: OldMsgLoader

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        peer = intent.getStringExtra("peer") ?: ""
        // Looks the numeric type up in ImNotifier.conversationTypes; an unknown number falls back
        // to a one-to-one chat.
        conversationType = ImNotifier.conversationTypes[intent.getIntExtra("conversation_type", 1)]
            ?: TIMConversationType.C2C
        // Without a name the peer id becomes the title.
        title = intent.getStringExtra("name") ?: peer
        val imui = IMUI(this)
        // IMUI gets the id im_ui, as it is created in code instead of inflated.
        imui.id = R.id.im_ui
        setContentView(imui)
        val ext = TIMConversationExt(TIMManager.getInstance().getConversation(conversationType, peer))
        // The loader is called like a function; true starts over from the newest messages, false
        // loads the next older page.
        oldMsgLoader = OldMsgLoader(this, RoamMsgFetcher(this, ext, PAGE_SIZE), PAGE_SIZE)
        imui.setMoreOldMsgListener(object : IMoreOldMsgListener {
            // Scrolling up to older messages loads the next page without reset.
            override fun more() = oldMsgLoader(false)
        })
        // History loads before the EventBus registration, so events sent in between are not
        // received.
        reload()
        EventBus.getDefault().register(this)
    }

    private fun reload() {
        // Clearing the anchor makes the loader start again from the newest message.
        lastMessage = null
        oldMsgLoader(true)
    }

    override fun send(message: TIMMessage) {
        IMHelp.getConversationManager().sendMessage(message, object : TIMValueCallBack<TIMMessage> {
            // After a successful send the whole chat reloads, so the new message shows.
            override fun onSuccess(result: TIMMessage?) = reload()

            override fun onError(code: Int, desc: String?) {
                Log.e(logTag, "send failed $code:$desc")
                ToastUtil.show(this@ChatActivity, "发送消息失败！")
            }
        }, conversationType, peer).onFailure {
            ToastUtil.show(this, it.message ?: "发送消息失败！")
        }
    }

    /** New messages for this chat (or a revoke) reload it. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onImEvent(event: ImEvent) {
        // A revoke reloads whatever conversation it came from; new messages reload only when at
        // least one was sent by this peer.
        if (event.type == ImHelper.SessionEventType.REVOKED ||
            (event.type == ImHelper.SessionEventType.ADD_NEW && event.messages?.any { it.sender == peer } == true)
        ) {
            reload()
        }
    }

    override fun onDestroy() {
        // Unregistering in onDestroy stops events from reaching a finished activity.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    companion object {
        /**
         * Used both as the fetch size and as the loader's page size.
         */
        private const val PAGE_SIZE = 20

        /**
         * Marks the chat read up to message and tells the unread badges.
         */
        fun updateMessage(activity: ChatActivity, message: TIMMessage) {
            // The conversation is looked up again from the activity's type and peer.
            val ext = TIMConversationExt(TIMManager.getInstance().getConversation(activity.conversationType, activity.peer))
            ext.setReadMessage(message, object : TIMCallBack {
                override fun onError(code: Int, desc: String?) {
                    Log.e(activity.logTag, "setReadMessage failed $code:$desc")
                }

                override fun onSuccess() {
                    // The broadcast goes out only after marking read succeeds; an error is only
                    // logged.
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(Intent("com.privetor.BORADCAST_READ_MSG"))
                }
            })
        }
    }
}
