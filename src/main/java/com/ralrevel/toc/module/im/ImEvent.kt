package com.ralrevel.toc.module.im

import com.tencent.imsdk.TIMMessage
import com.tencent.imsdk.ext.message.TIMMessageLocator

/**
 * IM 状态事件（经 EventBus 发出）：类型，以及新消息/撤回时相关的消息
 */
class ImEvent(val type: ImHelper.SessionEventType, val messages: List<TIMMessage>?) {
    /** Which message a revoke was for (REVOKED events only). */
    var locator: TIMMessageLocator? = null
}
