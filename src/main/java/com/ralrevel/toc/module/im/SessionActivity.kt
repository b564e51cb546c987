package com.ralrevel.toc.module.im

import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.privetor.activity.NewBaseActivity
import com.privetor.activity.R
import com.privetor.adapter.baseAdapter.SimpleListAdapter
import com.privetor.adapter.holder.ViewHolderHelper
import com.privetor.component.swipe.SwipeLayout
import com.privetor.component.swipe.SwipeManager
import com.privetor.util.CommonUtils
import com.ralrevel.toc.tracking.Tracker
import com.ralrevel.toc.util.ToastUtil
import com.ralrevel.toc.util.loadCircleImageWithError
import com.ralrevel.toc.util.select
import com.branerio.imui.ui.singleClick
import com.tencent.imsdk.TIMConversationType
import com.tencent.imsdk.ext.message.TIMManagerExt
import kotlinx.android.synthetic.main.activity_session.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.startActivity

class SessionActivity : NewBaseActivity() {

    override fun onContentReady() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        setupTitleBar("我的聊天", R.drawable.left_arrow, 0)

        refresh_layout
            .setAdapter(
                SimpleListAdapter<IMSession>(this)
                    .setLayoutId(R.layout.item_im_session)
                    .setConverter(::bindViewData)
            )
            .setEmptyText("暂无记录")
            .setEmptyImage(R.drawable.message_default)
            .setRefreshEnabled(false)
            .setLoadMoreEnabled(false)
            .setData(emptyList<Any>())
    }

    @Subscribe(threadMode = ThreadMode.MAIN, priority = 1)
    fun getIM(event: ImEvent) {
        Log.d("im_help", event.type.name)
        when (event.type) {
            ImHelper.SessionEventType.OFF_LINE -> {
                ImLoginManager.showLoggedInElsewhere(this, this)
            }

            ImHelper.SessionEventType.SIG_EXPIRE -> {
                ImLoginManager.requestUserSigAndLogin(this, object : ImLoginManager.LoginListener {
                    override fun onFailure(msg: String) {
                        ToastUtil.show(this@SessionActivity, msg)
                    }

                    override fun onSuccess() {

                    }
                }, this, "1")
            }

            ImHelper.SessionEventType.LOGIN, ImHelper.SessionEventType.REVOKED, ImHelper.SessionEventType.ADD_NEW -> {
                this.refreshConversations()
            }

            ImHelper.SessionEventType.CONNECTED -> {
                setTitle("我的聊天")
            }

            ImHelper.SessionEventType.DIS_CONNECTED -> {
                setTitle("我的聊天（断开连接）")
            }

            ImHelper.SessionEventType.UPDATE_UNREAD_COUNT -> {
                this.refreshConversations()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        refreshConversations()
    }

    private fun refreshConversations() {
        if (!ImLoginManager.isLoggedIn(this)) {
            refresh_layout.setData(emptyList<Any>())
            refresh_layout.setRefreshEnabled(false)
            return
        }

        val conversations = TIMManagerExt.getInstance().conversationList
            .filter {
                it.type == TIMConversationType.C2C || it.type == TIMConversationType.System
            }
        ImHelper.loadSessionList(conversations) { data ->
            refresh_layout.setData(data)
            refresh_layout.setRefreshEnabled(false)
        }
    }

    fun bindViewData(holder: ViewHolderHelper, c: IMSession) {
        val im_avatar = holder.getView<ImageView>(R.id.iv_head)
        im_avatar.loadCircleImageWithError(c.faceUrl, R.drawable.im_header_back)
        holder.setText(R.id.im_name, c.name)
        holder.setText(R.id.tv_msg, c.lastMessage)
        holder.setText(R.id.tv_time, CommonUtils.formatTimestampFriendly(c.time))
        if (c.unreadCount > 0) {
            holder.setText(R.id.tv_msg_num, (c.unreadCount > 99).select("99+", c.unreadCount.toString()))
            holder.getView<TextView>(R.id.tv_msg_num).visibility = View.VISIBLE
        } else {
            holder.getView<TextView>(R.id.tv_msg_num).visibility = View.GONE
        }
        val swipe_layout = holder.getView<SwipeLayout>(R.id.swipe_layout)
        swipe_layout.setSwipeEnabled(true)
        val sm = SwipeManager()
        sm.bind(swipe_layout)
        val tv_delete = holder.getView<TextView>(R.id.tv_delete)
        // coroutine click listener that deletes the conversation
        tv_delete.onClick {
            removeConversation(c, swipe_layout)
        }
        val itemView = holder.getItemView()
        itemView.singleClick {
            if (CommonUtils.isNetworkAvailable(this)) {
                Tracker().putParam("来源", "聊天列表").onEvent("进入聊天对话")
                startActivity<ChatActivity>("peer" to c.peer, "name" to c.name)
            } else {
                showToast("似乎已断开与互联网连接")
            }
        }
    }

    private fun removeConversation(item: IMSession, layout: SwipeLayout) {
        val peer = item.peer
        ImHelper.deleteC2CConversation(peer)
        layout.close()
        refresh_layout.list.remove(item)
        refresh_layout.adapter.refresh()
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_session
    }

    override fun onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroy()
    }

    private fun setTitle(title: String) {
        findViewById<TextView>(R.id.title).text = title
    }
}
