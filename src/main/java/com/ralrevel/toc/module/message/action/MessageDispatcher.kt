/*
 * Drives one message action through its lifecycle. Calls must go setAction, then withInfo, then
 * dispatch, because withInfo binds only to the action already set; calling withInfo first binds
 * nothing and setAction then clears the info.
 */
package com.ralrevel.toc.module.message.action

import android.content.Context
import com.privetor.data.MessageInfo
import com.privetor.data.message.MessageType
import com.ralrevel.toc.helper2.LoginManager

class MessageDispatcher {
    private var action: MessageAction? = null

    private var info: MessageInfo? = null

    fun setAction(action: MessageAction): MessageDispatcher {
        this.action = action
        // Clearing info stops a previous message's needLogin flag from applying to the new action
        // until withInfo supplies fresh info.
        this.info = null

        // 避免 设置 info 没有bind 到 action上 导致生成 bundle 不对
        return this
    }


    fun withInfo(info: MessageInfo?, type: MessageType?): MessageDispatcher {
        this.info = info
        this.action?.bind(info, type)
        return this
    }

    fun dispatch(context: Context) {
        // 判断跳转拦截
        this.action?.let {
            if (it.shouldIntercept(context)) {
                return
            }
        }

        // 判断还是否需要登陆
        val needLogin = this.info?.needLogin ?: false
        if (needLogin) {
            LoginManager.requireLogin(context) {
                action?.onAction(context)
            }
        } else {
            action?.onAction(context)
        }
    }

}
