package com.ralrevel.toc.module.im

import android.util.Log
import com.tencent.imsdk.TIMMessage
import com.tencent.imsdk.TIMValueCallBack
import org.greenrobot.eventbus.EventBus

/**
 * 发送结果的处理：发出的消息作为新消息通知会话页与聊天页
 */
class ConversationDataHandAdp {
    val receiveAdpLis: TIMValueCallBack<TIMMessage> = object : TIMValueCallBack<TIMMessage> {
        override fun onSuccess(value: TIMMessage?) {
            if (value != null) {
                EventBus.getDefault().post(ImEvent(ImHelper.SessionEventType.ADD_NEW, listOf(value)))
            }
        }

        override fun onError(code: Int, desc: String?) {
            Log.e("ConversationDataHandAdp", "send failed $code:$desc")
        }
    }
}
