/*
 * Contract for message actions: bind stores info and type and then builds extras, and a dispatcher
 * later calls shouldIntercept and onAction on the bound action.
 */
package com.ralrevel.toc.module.message.action

import android.content.Context
import android.os.Bundle
import com.privetor.data.MessageInfo
import com.privetor.data.message.MessageType

/**
 * 消息操作接口:
 * 1. 用法:
 *  setAction(action).withInfo(info,action.type).dispatch(context)
 * 2. 生命周期:
 *  创建(action构建) -> 信息绑定(info,action.type)->执行 ( 意图拦截 -> 登陆检测{检查info} -> onAction{执行业务, action.extras是传递参数})
 */
interface MessageAction {
    /**
     * 绑定Info和Type
     */
    fun bind(info: MessageInfo?, type: MessageType?): MessageAction {
        // Info is assigned before buildBundle runs because AbstractMessageAction reads it to
        // choose between notify and list parameters.
        this.info = info
        this.type = type
        // With no info, buildBundle still runs and receives an empty JSON string; extras may end
        // up null because buildBundle is declared nullable.
        val json = info?.jsonC ?: ""
        val bundle = buildBundle(json, type)
        this.extras = bundle
        return this
    }

    var info: MessageInfo?
    var type: MessageType?
    var extras: Bundle?

    /**
     * 构建Bundle,默认为根据跳转规则配置的参数
     */
    fun buildBundle(json: String, type: MessageType?): Bundle?

    /**
     * 是否拦截,默认为false
     */
    fun shouldIntercept(context: Context): Boolean
    fun onAction(context: Context)
}
