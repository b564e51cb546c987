/*
 * Starts third-party SDKs from the application instance: statistics settings, push and share,
 * message configuration, IM, Weex registrations, then analytics binding. Crash reporting starts
 * separately in initCrashReport. Every user binding reads UserInfoHelper.getCommonId, and an empty
 * id skips it, so a logged-out user is never bound.
 */
package com.ralrevel.toc.helper2

import com.privetor.core.stats.StatsConfig
import com.privetor.core.stats.UmengStatsManager
import com.privetor.util.CommonUtils
import com.ralrevel.toc.application.Car300App
import com.ralrevel.toc.application.startup.PushShareInitializer
import com.ralrevel.toc.module.im.ImHelper
import com.ralrevel.toc.module.message.MessageConfigHelper
import com.ralrevel.toc.module.weex.AppModule
import com.ralrevel.toc.module.weex.WXScrollerView
import com.taobao.weex.WXSDKEngine
import com.tencent.bugly.crashreport.CrashReport

/**
 * 第三方 SDK 初始化。init 要等用户同意隐私政策后才调用（首次启动时由引导页调用）
 */
object AppInitializer {

    @JvmStatic
    fun init() {
        val app = Car300App.requireInstance()
        UmengStatsManager.getInstance().applySettings(StatsConfig())
        PushShareInitializer.instance.init(app)
        MessageConfigHelper.init(app)
        ImHelper.init(app)
        // Weex pages reach these classes by the names registered here, so renaming a string breaks
        // pages that use it.
        WXSDKEngine.registerModule("AppModule", AppModule::class.java)
        WXSDKEngine.registerComponent("WXScrollerView", WXScrollerView::class.java)
        // Runs last, so a user already logged in at startup is bound right after the other SDKs
        // are set up.
        initAnalytics()
    }

    /**
     * Bugly reads its app id from the manifest meta-data.
     */
    @JvmStatic
    fun initCrashReport() {
        val app = Car300App.requireInstance()
        CrashReport.initCrashReport(app)
        // The channel comes from the installed package via CommonUtils.getChannelId.
        CrashReport.setAppChannel(app, CommonUtils.getChannelId(app))
        val commonId = UserInfoHelper.getCommonId()
        // An empty common id means nobody is logged in, and no user id is set.
        if (commonId.isNotEmpty()) {
            CrashReport.setUserId(commonId)
        }
    }

    /**
     * Binds the analytics profile to the logged-in user; does nothing when logged out.
     */
    @JvmStatic
    fun initAnalytics() {
        val commonId = UserInfoHelper.getCommonId()
        if (commonId.isNotEmpty()) {
            UmengStatsManager.getInstance().onProfileSignIn(commonId)
        }
    }

    /**
     * After a login: the sign-in is reported with the install channel as its provider.
     */
    @JvmStatic
    fun reportChannel() {
        val commonId = UserInfoHelper.getCommonId()
        // Without a logged-in user nothing is reported.
        if (commonId.isEmpty()) return
        val channel = CommonUtils.getChannelId(Car300App.requireInstance())
        UmengStatsManager.getInstance().onProfileSignInWithProvider(channel, commonId)
    }
}
