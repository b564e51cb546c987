/*
 * Sends a list of Tencent IM messages to one conversation in strict sequence, so each send starts
 * only from the previous send's callback. A shared mutable copy of the list is consumed from the
 * front. finish() runs the optional callback and dismisses the progress display, either when the
 * list is empty or on the mute error.
 */
package com.ralrevel.toc.module.im

import android.app.Activity
import com.privetor.activity.ActivityView
import com.ralrevel.toc.util.ToastUtil
import com.tencent.imsdk.TIMConversationType
import com.tencent.imsdk.TIMManager
import com.tencent.imsdk.TIMMessage
import com.tencent.imsdk.TIMValueCallBack

internal class SendMessagesTask(
  private val view: ActivityView,
  private val callback: Function0<Unit>?,
  private val conversationType: TIMConversationType,
  private val peerId: String,
  private val messages: List<*>,
  private val activity: Activity
) : Function0<Unit> {
  public override operator fun invoke() {
    view.showMessage("发送中...")
    fun finish() {
      callback?.invoke()

      view.dismissProgress()
    }

    val conversation = TIMManager.getInstance().getConversation(conversationType, peerId)
    val remaining = messages.toMutableList()
    // Sends the messages one after another; stops when the user has been muted (code 20012)
    fun sendNext() {
      if (remaining.isEmpty()) {
        finish()
      } else {
        // Every element must be a TIMMessage, because any other type throws ClassCastException
        // here.
        val curMessage = remaining.removeAt(0) as TIMMessage
        conversation.sendMessage(
          curMessage,
          object : TIMValueCallBack<TIMMessage> {
            public override fun onSuccess(message: TIMMessage?) {
              sendNext()
            }

            public override fun onError(code: Int, desc: String?) {
              // Any error other than 20012 drops that message and moves on to the next one.
              if (code != 20012) {
                sendNext()
              } else {
                finish()
                ToastUtil.show(activity, "因被用户举报，你已被禁言")
              }

            }
          }
        )
      }

    }

    sendNext()
  }
}
