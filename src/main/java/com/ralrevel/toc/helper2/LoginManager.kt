/*
 * Coordinates the login flow. startLogin runs a callback at once when a username is stored;
 * otherwise it parks the callback in currentCallback and opens a login screen chosen from online
 * config. handleLoginResult must be called after that screen to run or complete the parked
 * callback and clear it. Only one callback is held at a time, so a second startLogin before the
 * result replaces the first. saveUserInfo writes the identity prefs and notifies push, event bus,
 * crash reporting and IM, while logout clears them. Login analytics go through loginSource and
 * loginActionNow, either called directly or posted 300 ms later on the main thread.
 */
package com.ralrevel.toc.helper2

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.privetor.activity.LoginActivity
import com.privetor.data.DataLoader
import com.privetor.data.OnlineInfo
import com.privetor.event.EventHolder
import com.privetor.util.ThreadPoolUtils
import com.ralrevel.toc.application.Car300App
import com.ralrevel.toc.application.startup.PushShareInitializer
import com.ralrevel.toc.module.im.ImLoginManager
import com.ralrevel.toc.module.integral.TaskReporter
import com.ralrevel.toc.module.login.FlashLoginActivity
import com.ralrevel.toc.util.PrefsUtil
import com.ralrevel.toc.util.StringUtils
import com.tencent.bugly.crashreport.CrashReport
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

object LoginManager {
    /**
     * The main-looper handler makes the delayed analytics run on the UI thread. The single shared
     * loginRunnable lets loginActionNow cancel any pending post with removeCallbacks.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val loginRunnable = Runnable(this::loginActionNow)
    /**
     * This is the one callback waiting between opening the login screen and handleLoginResult.
     * Each startLogin that needs a login overwrites it.
     */
    private var currentCallback: ReportableEvent? = null
    /**
     * This is a snapshot taken on each startLogin call. getLoginFlag returns this snapshot, not
     * the live result of isLoggedIn.
     */
    private var loggedIn: Boolean = false
    /**
     * 登录入口
     */
    @JvmStatic
    @JvmOverloads
    fun startLogin(ctx: Context?, callback: ReportableEvent?, eventValue: String? = null) {
        // With a null context nothing runs and the callback is dropped, not queued.
        if (ctx == null) {
            return
        }
        loggedIn = isLoggedIn()
        if (loggedIn) {
            callback?.run()
            return
        }
        // The event value is stored on the callback so handleLoginResult can later use it as the
        // login source for analytics.
        if (callback != null && eventValue != null) {
            callback.setEventValue(eventValue)
        }
        currentCallback = callback
        val intent = buildLoginIntent(ctx)
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, or
        // Android throws.
        if (ctx !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        ctx.startActivity(intent)
    }

    /**
     * 简化：直接传入登录后的动作
     */
    @JvmStatic
    fun loginWithAction(ctx: Context?, eventValue: String? = null, isLogin: () -> Unit) {
        startLogin(ctx, object : ReportableEvent() {
            override fun run() {
                isLogin()
            }
        }, eventValue)
    }

    /**
     * This is the same as loginWithAction with no event value, so no login source is recorded for
     * it.
     */
    fun requireLogin(ctx: Context?, isLogin: () -> Unit) {
        loginWithAction(ctx, null, isLogin)
    }

    @JvmStatic
    fun requireLogin(ctx: Context?, callback: ReportableEvent) {
        startLogin(ctx, callback)
    }

    fun isLoginActivity(name: String?): Boolean {
        return name == LoginActivity::class.java.name || name == FlashLoginActivity::class.java.name
    }

    /**
     * 处理登录成功后回调
     */
    fun handleLoginResult(context: Context) {
        // Does nothing when no callback is pending. On success, a non-empty event value is
        // recorded as the source and tracked at once; then the callback runs and task_login is
        // reported unless the callback opts out. On failure, onCompleted is called instead of run.
        // The callback is cleared either way, so a later result cannot run it again.
        currentCallback?.let { cb ->
            if (isLoggedIn()) {
                cb.getEventValue()?.takeIf { it.isNotEmpty() }?.let {
                    setLoginSource(it)
                    loginActionNow()
                }
                cb.run()
                if (!cb.isIgnoreTaskReport()) {
                    TaskReporter.reportTasks("task_login")
                }
            } else {
                cb.onCompleted()
            }
            currentCallback = null
        }
    }

    /**
     * 构建登录页的 Intent
     */
    fun buildLoginIntent(ctx: Context): Intent {
        val onlineInfo: OnlineInfo = DataLoader.getOnlineInfo()
        // When the online config sets isDefaultLogin, the flash-login screen is used. Otherwise
        // LoginActivity is opened with hasRight=false.
        return if (onlineInfo.isDefaultLogin) {
            buildFlashLoginIntent(ctx)
        } else Intent(ctx, LoginActivity::class.java)
            .putExtra("hasRight", false)
    }

    fun buildFlashLoginIntent(ctx: Context): Intent {
        return Intent(ctx, FlashLoginActivity::class.java)
    }

    @JvmStatic
    fun setLoginSource(source: String? = "其他来源") {
        loginSource = source
    }

    @JvmStatic
    fun postLoginAction() {
        // If this is posted several times, the first run's removeCallbacks drops the remaining
        // copies, so tracking happens once.
        handler.postDelayed(loginRunnable, 300)
    }

    @JvmStatic
    fun loginActionNow() {
        // These early returns come before the try, so loginSource is kept and any pending post
        // stays queued when the app context is missing or no user is logged in.
        val context = Car300App.getApp().applicationContext ?: return
        if (!isLoggedIn()) return
        try {
            val extra = JSONObject().apply {
                put("登录来源", loginSource ?: "其他来源")
            }
            com.zhuge.analysis.stat.ZhugeSDK.getInstance().track(context, "用户登录", extra)
        } catch (e: Exception) {
            // 统计上报失败时忽略
        } finally {
            // The finally block clears the source and cancels the delayed run whether tracking
            // succeeded or threw, so the next login does not reuse a stale source.
            loginSource = null
            handler.removeCallbacks(loginRunnable)
        }
    }

    @JvmStatic
    fun isLoggedIn(): Boolean {
        // A user counts as logged in exactly when the stored username is non-empty.
        return StringUtils.isNotEmpty(UserInfoHelper.getUsername())
    }

    private var loginSource: String? = null

    fun getLoginFlag(): Boolean {
        return loggedIn
    }

    /**
     * 保存用户信息
     */
    @JvmStatic
    fun saveUserInfo(
        context: Context,
        userId: String?,
        zhugeId: String?,
        username: String?,
        commonId: String?
    ) {
        // The four identity values are written before the LOGIN_SUCCESSS event is posted and
        // before crash-report user data is set.
        PrefsUtil.put(context, "userid", userId)
        PrefsUtil.put(context, "zhugeId", zhugeId)
        PrefsUtil.put(context, "username", username)
        PrefsUtil.put(context, "commonId", commonId)
        PushHelper.syncPushGroups(context)
        PushHelper.addPushAlias(context)
        EventBus.getDefault().post(EventHolder.EventType.LOGIN_SUCCESSS)
        AppInitializer.reportChannel()
        CrashReport.putUserData(context, "userCommonId", commonId)
        /** IM登录*/
        ImLoginManager.loginWithStoredCredentials(
            context,
            object : ImLoginManager.LoginListener {
                override fun onSuccess() {
                }

                override fun onFailure(errorMessage: String) {
                }
            }, null, "2"
        )
    }

    /**
     * 登出
     */
    @JvmStatic
    fun logout(ctx: Context) {
        // Server logout runs on the thread pool while the local clearing below goes ahead without
        // waiting for it.
        val dataLoader = DataLoader.getInstance(ctx)
        ThreadPoolUtils.execute(Runnable {
            dataLoader.logout()
        })
        PushHelper.removePushAlias(ctx)
        // Clears the same four keys that saveUserInfo writes, then posts LOGIN_OUT.
        dataLoader.save(ctx, "username", null)
        dataLoader.save(ctx, "userid", null)
        dataLoader.save(ctx, "zhugeId", null)
        dataLoader.save(ctx, "commonId", null)
        EventBus.getDefault().post(EventHolder.EventType.LOGIN_OUT)

        ImLoginManager.logout(object : ImLoginManager.LogoutListener {
            override fun onSuccess() {

            }

            override fun onFailure(errorMessage: String) {

            }
        })

        PushShareInitializer.disablePush()
    }
}
