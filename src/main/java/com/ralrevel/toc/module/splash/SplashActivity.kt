/*
 * Runs the app's launch screen: it shows the company logo, asks for permissions, fetches the ad
 * configuration, and then shows either an ad or a cover image before leaving through jumpToMain.
 * Control flows from onContentReady to requestPermissions (after OnePageIndexActivity when the
 * version was upgraded), then to onPermissionResult, requestAdConfig, and either tryNextChannel or
 * loadCover. tryNextChannel walks the configured channels in order (api, che300_activity, gdt) and
 * falls back to loadCover when they run out. timerHandler holds the shared deadlines and the
 * countdown. The resumed and pendingJump flags hold back a jump until the activity is in the
 * foreground.
 */
package com.ralrevel.toc.module.splash

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.Point
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.privetor.activity.NewBaseActivity
import com.privetor.activity.R
import com.privetor.api.HttpRequestUtil4SpecialUse
import com.privetor.data.AdUsualInfo
import com.privetor.data.CityInfo
import com.privetor.data.CoverInfo
import com.privetor.data.Data
import com.privetor.data.DataLoader
import com.privetor.event.EventHolder
import com.privetor.util.ActivityStack
import com.privetor.util.CommonUtils
import com.ralrevel.toc.helper2.AdHelper
import com.ralrevel.toc.helper2.ImageLoader
import com.ralrevel.toc.helper2.YearMonthHelper
import com.ralrevel.toc.module.index.OnePageIndexActivity
import com.ralrevel.toc.util.LifecycleScopes
import com.ralrevel.toc.util.StringUtils
import com.ralrevel.toc.util.getScreenWidth
import com.ralrevel.toc.util.hide
import com.ralrevel.toc.util.loadImage
import com.ralrevel.toc.util.show
import com.branerio.permission.DenyListener
import com.branerio.permission.PermissionCallback
import com.branerio.permission.PermissionRequest
import com.qq.e.ads.splash.SplashAD
import com.qq.e.ads.splash.SplashADListener
import com.qq.e.comm.util.AdError
import java.util.concurrent.Future
import kotlin.math.roundToInt
import kotlinx.android.synthetic.main.activity_splash.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.uiThread

class SplashActivity : NewBaseActivity(), View.OnTouchListener {

    companion object {
        private const val TAG = "SplashActivity"

        /**
         * 请求广告配置超时时间
         */
        private const val TIMEOUT_MS = 5_000L
        /**
         * Window, counted from requestAdConfig, in which an ad-config reply is still used; replies
         * after it are ignored.
         */
        private const val FALLBACK_DELAY_MS = 2_000L

        /**
         * MSG_FALLBACK has no branch in handleMessage; only whether it is still pending is
         * checked, as a marker that the fallback window is open.
         */
        private const val MSG_FALLBACK = -1
        private const val MSG_COUNTDOWN = 0
        private const val MSG_GO_MAIN = 1

        /**
         * Request code for OnePageIndexActivity, shown first after a version upgrade; its result
         * decides whether to continue or exit.
         */
        private const val REQUEST_CODE_INDEX = 10
    }

    /**
     * Both the permit and the deny callback set this, so it marks that the permission request was
     * answered, not that anything was granted; onResume acts on pendingJump only after that.
     */
    private var permissionGranted = false
    private var adInfo: AdUsualInfo? = null
    private var channelId: String? = null
    /**
     * Records that a jump was wanted while the activity was not resumed, so onResume can perform
     * it later.
     */
    private var pendingJump = false
    private var loadTask: Future<Unit>? = null
    /**
     * True between onResume and onPause; jumps that arrive while paused are deferred through
     * pendingJump.
     */
    private var resumed = false

    @SuppressLint("HandlerLeak")
    private val timerHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message?) {
            when (msg?.what) {
                MSG_COUNTDOWN -> {
                    // Each tick shows the seconds left and reschedules itself one second later
                    // with s - 1. Starting from 5, it shows 5, 4, 3, 2, 1, 0 and jumps at 0, about
                    // five seconds after the first tick.
                    var s = msg.obj as Int
                    tv_skip.show()
                    tv_skip.text = "跳过(${s}s)"
                    tv_skip.setOnClickListener(skipClickListener)
                    if (s == 0) {
                        jumpToMain()
                    } else {
                        --s
                        sendMessageDelayed(Message.obtain(this, MSG_COUNTDOWN, s), 1000)
                    }
                }
                MSG_GO_MAIN -> jumpToMain()
            }
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_splash
    }

    /**
     * The same listener is reattached by the countdown and after a failed GDT load, because
     * tv_skip is also given to SplashAD as its skip view.
     */
    private val skipClickListener = View.OnClickListener { jumpToMain() }

    /**
     * 定位城市ID，用于请求开机画面
     */
    private var cityId: Int = 11

    /**
     * Touch coordinates on iv_activity, recorded by onTouch and filled into API-channel click
     * URLs.
     */
    private val upPoint = Point()
    private val downPoint = Point()

    override fun onCreate(savedInstanceState: Bundle?) {
        // The UI flags are set before super.onCreate so the window is fullscreen from its first
        // layout.
        window.decorView.systemUiVisibility =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // The two branches differ only in the extra IMMERSIVE_STICKY flag, which is added
                // from KITKAT on.
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            } else {
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            }
        super.onCreate(savedInstanceState)
        dataLoader = DataLoader.getInstance(this)
    }

    override fun onContentReady() {
        // 处理挖孔屏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val lp = window.attributes
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            // Posted so the decor view is attached when rootWindowInsets is read; without a cutout
            // the inset is 0 and the skip button keeps its margin.
            window.decorView.post {
                val mc = (window.decorView.rootWindowInsets?.displayCutout?.safeInsetTop ?: 0)
                val lp2 = tv_skip.layoutParams as ViewGroup.MarginLayoutParams
                lp2.topMargin += mc
                tv_skip.layoutParams = lp2
            }
        }
        initLogo()
        YearMonthHelper.setCompanyText(this, tv_bottom)
        tv_skip.setOnClickListener(skipClickListener)
        // Registered here and unregistered in onDestroy, so the location event can update cityId
        // before loadCover reads it.
        EventBus.getDefault().register(this)
        // After an upgrade, permissions wait for OnePageIndexActivity; onActivityResult then
        // continues or exits.
        if (ActivityStack.isVersionUpgraded()) {
            startActivityForResult<OnePageIndexActivity>(REQUEST_CODE_INDEX)
        } else {
            requestPermissions()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_INDEX) {
            // Only RESULT_OK saves the current version, so a cancelled intro page shows again on
            // the next launch.
            if (resultCode == Activity.RESULT_OK) {
                requestPermissions()
                ActivityStack.saveCurrentVersion()
            } else {
                ActivityStack.exitApp()
            }
        }
    }


    private fun requestPermissions() {
        // Either callback ends in onPermissionResult, so the ad flow starts whether or not
        // permissions are granted.
        PermissionRequest.with(
            this, *arrayOf(
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION,
                android.Manifest.permission.READ_PHONE_STATE
            )
        ).request(
            object : PermissionCallback {
                override fun permit() {
                    permissionGranted = true
                    onPermissionResult(true)
                }
            },
            object : DenyListener {
                override fun deny(deniedList: List<String>) {
                    permissionGranted = true
                    // Location starts only if neither location permission was denied. For example,
                    // denying only READ_PHONE_STATE gives pass = true, while denying
                    // ACCESS_COARSE_LOCATION gives false.
                    val pass = !deniedList.contains(android.Manifest.permission.ACCESS_FINE_LOCATION)
                            && !deniedList.contains(android.Manifest.permission.ACCESS_COARSE_LOCATION)
                    onPermissionResult(pass)
                }
            }
        )
    }

    /**
     * Starts location lookup when allowed, then always requests the ad config.
     */
    private val onPermissionResult: (Boolean) -> Unit = { granted ->
        if (granted) {
            dataLoader.startInitLocation(applicationContext)
        }
        requestAdConfig()
    }

    /**
     * 请求广告配置
     */
    private fun requestAdConfig() {
        // Sets up two deadlines: the fallback window closes at 2 s, and MSG_GO_MAIN leaves at 5 s
        // unless a countdown or the GDT path cancels it. A reply at 1.5 s resets MSG_GO_MAIN to
        // 1.5 + 5 = 6.5 s. A reply at 3 s is dropped, and the original 5 s jump stands.
        timerHandler.sendEmptyMessageDelayed(MSG_FALLBACK, FALLBACK_DELAY_MS)
        timerHandler.sendEmptyMessageDelayed(MSG_GO_MAIN, TIMEOUT_MS)
        AdHelper.loadAdInfos(this) { infos ->
            if (!timerHandler.hasMessages(MSG_FALLBACK)) {
                adInfo = null
                return@loadAdInfos
            }
            timerHandler.removeMessages(MSG_GO_MAIN)
            timerHandler.sendEmptyMessageDelayed(MSG_GO_MAIN, TIMEOUT_MS)
            adInfo = infos["openPage"]
            val usualInfo = adInfo
            // A missing openPage entry, or show equal to "0", skips every channel and goes
            // straight to the cover image.
            if (usualInfo == null || "0" == usualInfo.show) {
                loadCover()
            } else {
                tryNextChannel(usualInfo.channel)
            }
        }
    }

    /**
     * Cancels the MSG_GO_MAIN deadline because the 5-second countdown now decides when to leave.
     */
    private fun startCountdownTimer() {
        timerHandler.removeMessages(MSG_GO_MAIN)
        val message = Message.obtain(timerHandler, MSG_COUNTDOWN, 5)
        timerHandler.sendMessage(message)
    }

    /**
     * The default argument reads adInfo's channel list, so callbacks calling tryNextChannel()
     * resume from where the last attempt stopped.
     */
    private fun tryNextChannel(list: MutableList<AdUsualInfo.ChannelBean>? = adInfo?.channel) {
        if (list.isNullOrEmpty()) {
            loadCover()
            return
        }
        // Removes the head from the shared list in place; this is how later calls skip channels
        // already tried. For example, [gdt, api] becomes [api] once gdt is tried.
        val bean = list.removeAt(0)
        val channel = bean.name
        channelId = bean.id
        when (channel) {
            "api" -> {
                showApiAd()
                return
            }
            "che300_activity" -> {
                showCheAd()
                return
            }
            "gdt" -> {
                showGdtAd()
                return
            }
            else -> {
            }
        }
        // Channel names not listed above are skipped by recursing on the shortened list.
        tryNextChannel(list)
    }

    /**
     * API渠道
     */
    private fun showApiAd() {
        LifecycleScopes.bindToActivity(AdHelper.fetchAdBean(
            this,
            success = { bean ->
                reportPage("2")
                iv_activity.setOnTouchListener(this)

                ImageLoader.with(iv_activity)
                    .load(bean.image)
                    .onSuccess {
                        // The countdown starts only after the image shows; until then, the pending
                        // MSG_GO_MAIN deadline still applies.
                        startCountdownTimer()
                        reportPage("3")
                        if (StringUtils.isNotEmpty(bean.ad_source_mark)) {
                            ad_tips.show()
                            ad_tips.text = bean.ad_source_mark + "|广告"
                        }
                        val imprUrls = bean.impr_Url_List
                        if (imprUrls.isNullOrEmpty()) {
                            return@onSuccess
                        }
                        // Every impression URL is requested, but only the first is reported to the
                        // ad monitor.
                        imprUrls.indices.forEach { index ->
                            val imprUrl = imprUrls[index]
                            AdHelper.requestUrl(imprUrl)
                            if (index == 0) {
                                AdHelper.reportAdMonitor(HttpRequestUtil4SpecialUse.LINK_TYPE_IMPR_URL, imprUrl, bean.content_id)
                            }
                        }
                        iv_activity.setOnClickListener {
                            reportPage("4")
                            var clickUrl = ""
                            // Each click URL is filled with the recorded down and up coordinates
                            // and requested. Only the last formatted URL is reported; with no
                            // list, an empty string is reported.
                            bean.click_Url_List?.indices?.forEach { i ->
                                val url = bean.click_Url_List[i]
                                clickUrl =
                                        bean.getFormatClickUrl(downPoint.x.toString(),
                                            downPoint.y.toString(),
                                            upPoint.x.toString(),
                                            upPoint.y.toString(),
                                            url)!!
                                AdHelper.requestUrl(clickUrl)
                            }
                            AdHelper.reportAdMonitor(HttpRequestUtil4SpecialUse.LINK_TYPE_CLICK_URL, clickUrl, bean.content_id)
                            val deepUrl = bean.deep_link
                            // A deep link is used only when some activity can resolve it;
                            // otherwise the landing URL is passed to jumpToMain.
                            if (StringUtils.isNotEmpty(deepUrl)) {
                                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(deepUrl))
                                if (AdHelper.canResolveIntent(this, intent)) {
                                    jumpToMain(deepUrl)
                                    return@setOnClickListener
                                }
                            }
                            jumpToMain(bean.landing_url)
                        }
                    }
                    .placeholder(R.drawable.intro_default)
                    .onError {
                        // An image failure falls through to the next configured channel, as does a
                        // fetch error below.
                        tryNextChannel()
                    }
                    .start()
            },
            error = {
                tryNextChannel()
            }
        ), this)
        // State "1" is reported as soon as the request is issued; "2", "3" and "4" follow on fetch
        // success, image display and click.
        reportPage("1")
    }

    private fun showGdtAd() {
        // The SDK's own timing takes over here, so the generic 5-second deadline is cancelled;
        // onNoAD, onADTick and onADDismissed decide when to leave.
        timerHandler.removeMessages(MSG_GO_MAIN)
        SplashAD(this, tv_skip, "YOUR_GDT_APP_ID", "YOUR_GDT_POS_ID",
            object : SplashADListener {
                override fun onADDismissed() {
                    Log.i(TAG, "onADDismissed: ")
                    // After a click, leaving is left to onResume through pendingJump; while
                    // paused, nothing happens here.
                    if (!adClicked && resumed) {
                        jumpToMain()
                    }
                }

                override fun onNoAD(adError: AdError) {
                    Log.i(TAG, "onNoAD: code:" + adError.errorCode + " msg: " + adError.errorMsg)
                    // The fallback runs on the UI thread because it touches views and may start
                    // another ad or the cover.
                    runOnUiThread {
                        tryNextChannel()
                        tv_skip.setOnClickListener(skipClickListener)
                    }
                }

                override fun onADPresent() {
                    iv_activity.hide()
                    tv_skip.show()
                    reportPage("2")
                }

                override fun onADLoaded(l: Long) {
                    Log.i(TAG, "onADLoaded: ")
                }

                override fun onADClicked() {
                    Log.i(TAG, "onADClicked: ")
                    reportPage("4")
                    // Defer the jump so onResume after the ad's landing page leaves for the main
                    // screen.
                    pendingJump = true
                    adClicked = true
                }

                override fun onADTick(l: Long) {
                    Log.i(TAG, "onADTick: ")
                    // Converts remaining milliseconds to rounded seconds. For example, 4600 ms
                    // shows 5 s and 400 ms rounds to 0, which triggers the exit.
                    var s = (l / 1000f).roundToInt()
                    tv_skip.text = String.format("跳过(%ds)", s)
                    if (s <= 0) {
                        if (resumed) {
                            jumpToMain()
                        } else {
                            pendingJump = true
                        }
                    }
                }

                // Set by onADClicked so onADDismissed does not also jump.
                private var adClicked = false

                override fun onADExposure() {
                    reportPage("3")
                }
            }, 5000)
            .fetchAndShowIn(fl_ad_content)
        reportPage("1")
    }

    /**
     * 自有活动渠道
     */
    private fun showCheAd() {
        val info = adInfo
        // Without an image URL this channel cannot show anything, so the next channel is tried.
        if (info == null || StringUtils.isEmpty(info.img_url)) {
            tryNextChannel()
            return
        }
        ImageLoader.with(iv_activity).load(info.img_url)
            .placeholder(R.drawable.intro_default)
            .onSuccess {
                startCountdownTimer()
                // States "2" and "3" are both reported once the image has loaded.
                reportPage("2")
                reportPage("3")
                iv_activity.setOnClickListener {
                    reportPage("4")
                    jumpToMain(info.click_url)
                }
            }
            .onError {
                tryNextChannel()
            }.start()
        reportPage("1")
    }

    /**
     * 加载开机画面
     */
    private fun loadCover() {
        iv_activity.setOnTouchListener(this)
        // Runs the cover request off the main thread; StackTraceLogger prints any exception thrown
        // inside the block.
        loadTask = doAsync(StackTraceLogger) {
            val result = dataLoader.getCover(cityId.toString())
            if (result.isSuccess) {
                val coverInfo = result.data as CoverInfo
                uiThread {
                    startCountdownTimer()
                    // The countdown and image load go back to the UI thread, while the monitor
                    // call stays on the background thread.
                    iv_activity.loadImage(coverInfo.picUrl, R.drawable.intro_default)
                }
                dataLoader.callAdMonitor(coverInfo.ad_monitor_url)
            } else {
                uiThread {
                    // A failed cover request leaves at once if resumed, or defers the jump to
                    // onResume.
                    if (resumed) {
                        jumpToMain()
                    } else {
                        pendingJump = true
                    }
                }
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        if (event != null) {
            if (event.action == MotionEvent.ACTION_DOWN) {
                downPoint.set(event.x.toInt(), event.y.toInt())
            } else if (event.action == MotionEvent.ACTION_UP) {
                upPoint.set(event.x.toInt(), event.y.toInt())
            }
        }
        // Returning false leaves the event unconsumed, so click listeners on iv_activity still
        // fire.
        return false
    }

    private fun jumpToMain(url: String? = null) {
        // Stops the countdown so it cannot trigger a second jump after this one.
        timerHandler.removeMessages(MSG_COUNTDOWN)
        val runnable = SplashRouter(url, this)
        // Runs SplashRouter directly on the main thread, or posts it to timerHandler from
        // background callbacks.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run()
        } else {
            timerHandler.post(runnable)
        }
    }

    override fun onResume() {
        super.onResume()
        resumed = true
        // Before permissions are answered, no deferred jump is taken.
        if (!permissionGranted) {
            return
        }
        if (pendingJump) {
            jumpToMain()
        }
    }

    override fun onPause() {
        resumed = false
        super.onPause()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserEvent(event: EventHolder.EventType) {
        when (event) {
            EventHolder.EventType.INITLOCATION -> {
                val info = event.value as CityInfo
                // cityId keeps its initial 11 until this event arrives; loadCover uses whatever
                // value is current when it runs.
                cityId = Data.getCityID(info.cityName)
            }
            else -> {
            }
        }
    }

    private fun initLogo() {
        // Only the "huawei" channel gets the full-width launch logo with a white background; every
        // other channel gets start_logo.
        when (CommonUtils.getChannelId(this)) {
            "huawei" -> {
                setLogo(R.drawable.img_huawei_shoufa)
            }
            else -> {
                iv_logo.setImageResource(R.drawable.start_logo)
            }
        }
    }

    private inline fun setLogo(resId: Int) {
        rl_bottom_bg.setBackgroundColor(Color.WHITE)
        with(iv_logo) {
            val layoutParams = layoutParams
            layoutParams.width = matchParent
            // Height is 120/750 of the screen width, using integer arithmetic. For example, 1080
            // px gives 1080 * 120 / 750 = 172 px.
            layoutParams.height = this@SplashActivity.getScreenWidth() * 120 / 750
        }
        iv_logo.setImageResource(resId)
    }

    private fun reportPage(state: String?) {
        // Sends the state for the current channelId with the fixed values "5" and "openPage";
        // before any channel is tried, channelId is null.
        HttpRequestUtil4SpecialUse.sendAdCounter(this, channelId, state, "5", "openPage")
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The back key is consumed here so the splash cannot be left with back; other keys go to
        // the default handling.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event)
    }

    override fun onDestroy() {
        // Passing null removes every pending message and runnable, including the deadlines, the
        // countdown and posted routers.
        timerHandler.removeCallbacksAndMessages(null)
        loadTask?.cancel(true)
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Exception handler for doAsync in loadCover, which only prints the stack trace.
     */
    object StackTraceLogger : (Throwable) -> Unit {
        override fun invoke(it: Throwable) {
            it.printStackTrace()
        }
    }
}
