/*
 * Base for message actions: it fills the launch Bundle from the message type's configured
 * parameters and records analytics events. When no MessageInfo is bound it uses the notify set,
 * otherwise the list set. Subclasses add their own keys after calling super.buildBundle, and call
 * super.onAction so tracking runs first.
 */
package com.ralrevel.toc.module.message.action

import android.content.Context
import android.os.Bundle
import com.privetor.data.MessageInfo
import com.privetor.data.message.MessageType
import com.privetor.util.PushRouter
import com.ralrevel.toc.tracking.Tracker
import com.ralrevel.toc.util.StringUtils
import com.umeng.analytics.MobclickAgent

abstract class AbstractMessageAction : MessageAction {
    /** 消息对应的类型 */
    override var type: MessageType? = null
    /** 消息体信息 */
    override var info: MessageInfo? = null
    /** 给对应Action运行使用的数据,自动装配和赋值 */
    override var extras: Bundle? = null

    /**
     * Info must already be bound here, since it picks the parameter set; MessageAction.bind
     * assigns info before calling this. Example: with info set and type.params.list holding id to
     * "7", the Bundle gets id="7".
     */
    override fun buildBundle(json: String, type: MessageType?): Bundle {
        val bundle = Bundle()
        // The fromNotify marker goes in only when PushRouter reports no navigation activity, and
        // it is added even when type is null.
        if (!PushRouter.hasNaviActivity()) {
            bundle.putString("fromNotify", "notify")
        }

        if (type == null) {
            return bundle
        }

        // info 为空, 取 notify, 否则取 list
        val mapValues = if (this.info == null) type.params?.notify else type.params?.list

        mapValues?.let {
            for ((key, value) in it) {
                bundle.putString(key, value)
            }
        }
        return bundle
    }


    open fun trackNotifyEvent(context: Context) {

        val type = type ?: return

        // info为空,从 notify 埋点,其他 从list
        val event: MessageType.Event? = if (this.info == null) type.notifyEvent else type.listEvent

        event?.let {
            //友盟埋点
            if (!StringUtils.isEmpty(it.umeng)) {
                MobclickAgent.onEvent(context, it.umeng)
            }
            //普通埋点
            if (StringUtils.isNotEmpty(it.key) && StringUtils.isNotEmpty(it.name) && StringUtils.isNotEmpty(it.value)) {
                Tracker().putParam(it.key, it.value).onEvent(it.name)
            }
        }
    }

    override fun onAction(context: Context) {
        //处理埋点
        trackNotifyEvent(context)
    }

    override fun shouldIntercept(context: Context): Boolean {
        return false
    }
}
