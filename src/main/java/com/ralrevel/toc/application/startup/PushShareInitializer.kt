/*
 * Sets up the push SDK through UmengPushManager and switches push on and off. init builds a
 * PushConfig whose click listener sends the message's extras to PushRouter, and it turns on two
 * vendor channels. It then applies the ROM type, the config and the channels, registers and keeps
 * the device token, and calls onAppStart. enablePush and disablePush act on the manager of the
 * application instance and only log their outcome.
 */
package com.ralrevel.toc.application.startup

import android.content.Context
import android.util.Log
import com.privetor.core.push.UmengPushManager
import com.privetor.core.push.config.PushConfig
import com.privetor.core.push.handler.NotificationClickAdapter
import com.privetor.core.util.DeviceUtil
import com.privetor.util.PushRouter
import com.ralrevel.toc.application.Car300App
import com.umeng.message.IUmengCallback
import com.umeng.message.IUmengRegisterCallback

/**
 * 推送初始化：注册推送拿到 device token，登录后打开推送，登出时关闭推送
 */
class PushShareInitializer private constructor() {

    /**
     * Null until the push registration succeeds.
     */
    var deviceToken: String? = null
        /**
         * Only the register callback writes it; a failed registration leaves it null and only
         * logs.
         */
        private set

    fun init(context: Context) {
        val pushManager = UmengPushManager.getInstance(context)
        // A click on a notification of the push SDK's own channel goes where a vendor channel's does (PushChannelActivity).
        val config = PushConfig().apply {
            // The extras are copied into a new HashMap, and whether the app has a device id goes
            // along for routing.
            notificationClickListener = NotificationClickAdapter.ClickListener { _, message ->
                PushRouter.handleAction(context.applicationContext, HashMap(message.extra), Car300App.requireInstance().hasDeviceId())
            }
            huaweiEnabled = true
            vivoEnabled = true
        }
        pushManager.setRomType(DeviceUtil.getRomType())
        pushManager.applyConfig(config)
        pushManager.enableRomChannels(config)
        pushManager.register(object : IUmengRegisterCallback {
            override fun onSuccess(token: String?) {
                deviceToken = token
            }

            override fun onFailure(code: String?, message: String?) {
                Log.d(TAG, "register failed: $code $message")
            }
        })
        pushManager.onAppStart()
    }

    fun enablePush() {
        UmengPushManager.getInstance(Car300App.requireInstance()).enablePush(LogCallback("enable"))
    }

    /**
     * Shared by enable and disable; action only labels the log line.
     */
    private class LogCallback(private val action: String) : IUmengCallback {
        override fun onSuccess() {
            Log.d(TAG, "$action push success")
        }

        override fun onFailure(code: String?, message: String?) {
            Log.d(TAG, "$action push failed: $code $message")
        }
    }

    companion object {
        private const val TAG = "PushShareInitializer"

        @JvmField
        val instance = PushShareInitializer()

        /**
         * In the companion, so it runs without the instance; it acts on the application's manager,
         * as enablePush does.
         */
        @JvmStatic
        fun disablePush() {
            UmengPushManager.getInstance(Car300App.requireInstance()).disablePush(LogCallback("disable"))
        }
    }
}
