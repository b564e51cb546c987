package com.ralrevel.toc.application

import android.content.Context
import androidx.core.content.ContextCompat
import com.privetor.activity.R
import com.privetor.data.DataLoader
import com.privetor.util.CommonUtils
import com.privetor.util.CrashHandler
import com.privetor.util.ImageUtils
import com.ralrevel.toc.application.startup.DeviceRegistrar
import com.ralrevel.toc.application.startup.IdentityRoleHelper
import com.ralrevel.toc.application.startup.OnlineParamsLoader
import com.ralrevel.toc.application.startup.PushShareInitializer
import com.ralrevel.toc.helper2.AppCheckHelper
import com.ralrevel.toc.helper2.AppInitializer
import com.ralrevel.toc.helper2.AppPrefs
import com.ralrevel.toc.helper2.CacheHelper
import com.ralrevel.toc.helper2.LoginManager
import com.ralrevel.toc.helper2.UserInfoHelper
import com.ralrevel.toc.helper2.YearMonthHelper
import com.ralrevel.toc.nav.Router
import com.tencent.bugly.crashreport.CrashReport
import com.dranotia.photoalbum.data.PhotoAlbumConfig
import com.dranotia.toasty.Toasty

/**
 * 应用入口
 */
class Car300App : BaseApplication() {

    companion object {

        /**
         * Throws IllegalStateException if called before attachBaseContext has run.
         */
        @JvmName("requireInstance")
        @JvmStatic
        fun requireInstance(): Car300App {
            check(current != null) { "Car300App instance is null" }
            return current!!
        }

        @JvmStatic
        fun getApp(): Car300App = requireInstance()

        @JvmStatic
        val instance: Car300App
            get() = requireInstance()

        private var current: Car300App? = null
    }

    val dataLoader: DataLoader
        get() = DataLoader.getInstance(this)

    val deviceId: String?
        get() = UserInfoHelper.getUsername()

    fun hasDeviceId(): Boolean = CommonUtils.isNotEmpty(deviceId)

    fun isNetworkConnected(): Boolean = CommonUtils.isNetworkAvailable(this)

    fun isLoggedIn(): Boolean = LoginManager.isLoggedIn()

    /** Same test as isLoggedIn (Java screens call it by this name). */
    fun isLogin(): Boolean = isLoggedIn()

    /**
     * The account is the phone number the user logged in with (stored as "username"); empty when
     * logged out. getUserPhone/getAccount are the names other screens use for it.
     */
    fun getPhone(): String = UserInfoHelper.getUsername()

    fun getUserPhone(): String = getPhone()

    fun getAccount(): String = getPhone()

    fun hasPhone(): Boolean = CommonUtils.isNotEmpty(getPhone())

    /**
     * The id the user is tracked under in the analytics events ("用户ID"): the server's common id,
     * or the phone number while no common id is stored.
     */
    fun getSourceId(): String = UserInfoHelper.getCommonId()

    /**
     * A user just logged in: push is switched back on (a logout switched it off).
     */
    fun onLogin() {
        PushShareInitializer.instance.enablePush()
    }

    /**
     * After a login made outside LoginManager (auto login): reports it like any other login.
     */
    fun updateLoginState() {
        LoginManager.postLoginAction()
    }

    val channelId: String
        get() = CommonUtils.getChannelId(this)

    /**
     * The extra CrashHandler in onCreate is registered only on this channel.
     */
    val isTestChannel: Boolean
        get() = channelId == "fortest"

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Set here rather than in onCreate so requireInstance already works while the rest of
        // startup runs.
        current = this
    }

    override fun onCreate() {
        super.onCreate()
        // Any startup failure is reported to Bugly instead of crashing the process; steps after
        // the one that threw are skipped.
        try {
            if (isTestChannel) {
                val crashHandler = CrashHandler.getInstance()
                // 注册crashHandler
                crashHandler.init(applicationContext)
            }

            // AppInitializer.init is skipped on a first launch, while initCrashReport runs either
            // way.
            if (!AppPrefs.isFirstIn()) {
                AppInitializer.init()
            }
            AppInitializer.initCrashReport()

            // All of this, including lifecycle tracking, runs only if the process starts with the
            // app in the foreground; a background start leaves it undone.
            if (CommonUtils.isAppInForeground(this)) {
                CacheHelper.initCities()
                OnlineParamsLoader.loadOnlineParams()

                IdentityRoleHelper.instance.fetchRoles(this)
                DeviceRegistrar.registerDevice(this)
                AppCheckHelper.fetchAppCheck()
                YearMonthHelper.refreshCurrentDate()

                ImageUtils.init(this)
                Router.registerRoutes()

                initPhotoAlbumTheme()

                //这里是跟踪App的活动状态
                registerActivityLifecycleCallbacks(ActivityLifecycleTracker())
            }
        } catch (e: Throwable) {
            CrashReport.postCatchedException(e)
        }
    }

    /**
     * Also installs the toast view factory Toasty uses for every toast.
     */
    private fun initPhotoAlbumTheme() {
        //这里控制了相册页面的styles和colors
        PhotoAlbumConfig.setConfig(
            PhotoAlbumConfig.PhotoAlbumConfigBuilder()
                .setStatusBarColor(ContextCompat.getColor(this, com.dranotia.toasty.R.color.colorPrimaryDark))
                .setToolbarColor(ContextCompat.getColor(this, com.dranotia.toasty.R.color.colorPrimary))
                .setTextColor(ContextCompat.getColor(this, R.color.text1))
                .build()
        )
        Toasty.setViewFactory(ToastStyle())
    }

}
