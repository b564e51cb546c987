/*
 * Updates the launcher badge after a push arrives, and on Xiaomi devices first builds a
 * notification to attach the count to. The built notification is stored in currentNotification,
 * and both notify methods pass that field to updateBadge. On other devices the field keeps
 * whatever value it already had.
 */
package com.ralrevel.toc.helper2

import android.app.Notification
import android.content.Context
import com.privetor.data.message.MsgCategory
import com.privetor.util.device.DeviceBrands
import com.ralrevel.toc.module.im.ImHelper
import com.ralrevel.toc.module.im.ImNotifier
import com.ralrevel.toc.module.message.MsgCategoryLoader
import com.branerio.imui.model.PushExtInfo
import com.umeng.message.entity.UMessage
import me.leolin.shortcutbadger.ShortcutBadger

/**
 * 通知帮助类
 * 
 * 统一管理应用的通知相关功能，包括：
 * - 推送通知构建
 * - 角标更新
 */
object NotificationHelper {

    var currentNotification: Notification? = null

    /**
     * 处理UMessage推送消息，构建Notification并更新角标
     * 
     * @param context 上下文
     * @param uMessage 友盟推送消息
     */
    @JvmStatic
    fun notifyUMessage(context: Context, uMessage: UMessage) {
        if (DeviceBrands.isXiaomi) {
            currentNotification = ImNotifier.buildUmengNotification(context, uMessage)
        }
        // 请求后台获取消息提示角标 我的页面 消息角标 不应该只统计IM的角标数
        updateBadge(context, currentNotification)
    }

    /**
     * 处理IM推送消息，构建Notification并更新角标
     * 
     * @param context 上下文
     * @param desc 消息内容
     * @param extras 推送扩展信息
     */
    @JvmStatic
    fun notifyWithExtras(context: Context, desc: String, extras: PushExtInfo) {
        if (DeviceBrands.isXiaomi) {
            currentNotification = ImNotifier.buildImNotification(context, desc, extras)
        }
        // 请求后台获取消息提示角标 我的页面 消息角标 不应该只统计IM的角标数
        updateBadge(context, currentNotification)
    }

    /**
     * 更新应用角标
     * 角标数 = 消息中心未读数 + IM未读数
     * 
     * @param context 上下文
     * @param notification Notification对象，null时只更新角标数
     */
    @JvmStatic
    fun updateBadge(context: Context, notification: Notification?) {
        // The count is computed inside the load callback: for example, 3 unread category messages
        // plus 2 unread IM messages gives 5. A null result counts as 0, and a load error is
        // ignored, which leaves the badge as it was.
        MsgCategoryLoader.loadCategories({ data: MsgCategory? ->
            val uncount = (data?.unreadNum ?: 0) + ImHelper.getMsgListInfo(context, false).unreadNum
            // A notification is used only on Xiaomi devices; on other devices, or when no
            // notification is available, only the plain count is applied.
            if (DeviceBrands.isXiaomi && notification != null) {
                ShortcutBadger.applyNotification(context, notification, uncount)
            } else {
                ShortcutBadger.applyCount(context, uncount)
            }
        }, { _: String? -> })
    }

}
