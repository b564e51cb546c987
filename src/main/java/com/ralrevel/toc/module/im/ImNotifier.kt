/*
 * Builds and posts system notifications for IM messages and Umeng pushes, and shows an in-app
 * floating banner for IM messages. Both notification builders go through createNotification, which
 * checks canNotify, gets a builder from createChannelBuilder (which creates the channel on Android
 * O and later if needed) and can post the result. notificationId is shared state: each posted
 * notification takes the current value and then increments it. floatViews keeps one IMFloatView
 * per activity, which showFloatView attaches once, reuses and removes on tap.
 */
package com.ralrevel.toc.module.im

import android.app.Activity
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import android.util.Log
import android.widget.FrameLayout
import androidx.core.app.NotificationCompat
import com.privetor.activity.R
import com.privetor.data.DataLoader
import com.ralrevel.toc.util.isNull
import com.ralrevel.toc.util.setThrottledClickListener
import com.branerio.imui.model.PushExtInfo
import com.tencent.imsdk.TIMConversationType
import com.umeng.message.entity.UMessage
import org.jetbrains.anko.dip

object ImNotifier {

    const val CHANNEL_UMENG_ID = "che300_umeng"
    const val CHANNEL_IM_ID = "che300_im"

    /**
     * Codes 1, 2 and 3 map to C2C, Group and System; the map is filled in init when the object is
     * first used.
     */
    private val CONVERSATION_TYPES: HashMap<Int, TIMConversationType> =  HashMap()

    /**
     * Returns the same mutable map, not a copy.
     */
    val conversationTypes: HashMap<Int, TIMConversationType>
        get() = CONVERSATION_TYPES

    init {
        CONVERSATION_TYPES[1] = TIMConversationType.C2C
        CONVERSATION_TYPES[2] = TIMConversationType.Group
        CONVERSATION_TYPES[3] = TIMConversationType.System

    }


    /**
     * The first posted notification gets id 1000, the next 1001, and so on.
     */
    private var notificationId = 1000
    /**
     * Entries are removed only in the banner's click handler in showFloatView.
     */
    val floatViews = HashMap<Activity, IMFloatView>()

    /**
     * Returns null when the online config hides IM or when canNotify fails. The PendingIntent
     * request code is the id the notification is about to get: with notificationId at 1000, both
     * are 1000 and the next call uses 1001. FLAG_UPDATE_CURRENT replaces the extras of a matching
     * existing PendingIntent.
     */
    fun buildImNotification(context: Context, desc: String, ext: PushExtInfo) =
        if (DataLoader.getOnlineInfo().showIM()) {
            var intent = Intent(context, ChatActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra("from_im_notify", true)
            intent.putExtra("peer", ext.identifier)
            intent.putExtra("name", ext.nick_name)
            intent.putExtra("conversation_type", ext.conversation_type)
            createNotification(
                context,
                CHANNEL_IM_ID,
                "im通信",
                "示例应用",
                desc,
                PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT),
                true
            )
        } else {
            null
        }

    /**
     * The notification is built but not posted, has no content intent, and uses the app name when
     * the title or text is null.
     */
    fun buildUmengNotification(context: Context, uMessage: UMessage): Notification? {
        return createNotification(
            context,
            CHANNEL_UMENG_ID,
            "Umeng消息",
            uMessage.title ?: "示例应用",
            uMessage.text ?: "示例应用",
            null,
            false
        )
    }

    fun showFloatView(currentActivity: Activity, desc: String, ext: PushExtInfo) {

        val decorView = currentActivity.getWindow().getDecorView() as FrameLayout?
        if (isNull(decorView)) return

        val params = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        // The banner spans the full width and sits 32 dp below the top of the decor view.
        params.topMargin = currentActivity.dip(32)
        var imFloatView = floatViews.get(currentActivity)
        if (isNull(imFloatView))
            imFloatView = IMFloatView(currentActivity)
        // Only a newly created view is added; a reused view already has this decor view as its
        // parent, and adding it again would throw.
        if (isNull(floatViews.get(currentActivity))) {
            floatViews[currentActivity] = imFloatView!!

            decorView?.addView(imFloatView, params)
        }

        imFloatView?.setMsg(desc)
        imFloatView?.showPopup()
        // Each call replaces the previous listener. A tap opens the chat, then drops the view from
        // the map and the decor view, so the next message creates a new banner.
        imFloatView?.setThrottledClickListener {
            val intent = Intent(currentActivity, ChatActivity::class.java)
            intent.putExtra("peer", ext.identifier)
            intent.putExtra("name", ext.nick_name)
            intent.putExtra("conversation_type", ext.conversation_type)
            currentActivity.startActivity(intent)

            floatViews.remove(currentActivity)
            decorView?.removeView(imFloatView)
            imFloatView!!.dismiss()
        }
    }


    private fun canNotify(context: Context): Boolean {
        var notification =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val importance = notification.importance
            Log.i("NotifyClosedView", "importance: $importance")
            // Notifications are refused when they are off for the app, or when the importance is
            // below IMPORTANCE_DEFAULT; IMPORTANCE_UNSPECIFIED is exempt from that threshold.
            // Before Android N this check always passes.
            if (!notification.areNotificationsEnabled() || (importance != NotificationManager.IMPORTANCE_UNSPECIFIED && importance < NotificationManager.IMPORTANCE_DEFAULT)) {
                return false;
            }
        }
        return true
    }

    fun createNotification(
        context: Context,
        channel_id: String,
        channel_name: String,
        contentTitle: String,
        contentText: String,
        intent: PendingIntent?,

        notify: Boolean
    ): Notification? {

        // When notifications are refused, nothing is built and null is returned.
        if (!canNotify(context)) return null

        var manager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        var builder = createChannelBuilder(context, manager, channel_id, channel_name)
        builder.setContentTitle(contentTitle).setContentText(contentText).setChannelId(channel_id)
            .setSmallIcon(R.drawable.ic_notify_icon)
            .setVisibility(Notification.VISIBILITY_PUBLIC).setAutoCancel(true) //点击后消失
            .setLargeIcon(
                BitmapFactory.decodeResource(
                    context.resources,
                    R.mipmap.ic_launcher_1
                )
            )
        // Without an intent, tapping the notification only cancels it because auto-cancel is set.
        if (intent != null)
            builder.setContentIntent(intent)
        builder.setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setCategory(NotificationCompat.CATEGORY_REMINDER)
            .setDefaults(Notification.DEFAULT_ALL)
            .setColorized(true) //显示颜色
        var notification = builder.build()
        // With notify false, the notification is returned unposted and notificationId is left
        // unchanged.
        if (notify)
            manager.notify(notificationId++, notification)
        return notification
    }

    private fun createChannelBuilder(
        context: Context,
        manager: NotificationManager,
        id: String,
        name: String
    ): NotificationCompat.Builder {
        // A channel is created only the first time an id is seen, with IMPORTANCE_HIGH; later
        // calls do not change its name or importance. Below O the builder has no channel.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //创建channel
            if (manager.getNotificationChannel(id) == null) {
                val importance = NotificationManager.IMPORTANCE_HIGH
                val channel = NotificationChannel(id, name, importance)
                manager.createNotificationChannel(channel)
            }
            NotificationCompat.Builder(context, id)
        } else {
            NotificationCompat.Builder(context)
        }
    }
}
