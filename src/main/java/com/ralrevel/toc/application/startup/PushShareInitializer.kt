package com.ralrevel.toc.application.startup

import android.content.Context
import android.util.Log
import com.privetor.core.push.UmengPushManager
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
        private set

    fun init(context: Context) {
        val pushManager = UmengPushManager.getInstance(context)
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

        @JvmStatic
        fun disablePush() {
            UmengPushManager.getInstance(Car300App.requireInstance()).disablePush(LogCallback("disable"))
        }
    }
}
