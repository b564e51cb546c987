/*
 * Shows a top banner on the valuation report screen: a third-party ad when the config allows it,
 * otherwise the app's own banner. On inflation or refresh(), loadAd picks a path from an online
 * switch and AppCheckHelper, then runs Rx chains through the ad config, the ad request and bindAd.
 * Every validation step in those chains goes through showBannerIfHidden, so any failed check loads
 * the own banner instead. Touch coordinates recorded in onTouchEvent feed the click-URL
 * formatting, and every request subscription is kept so it can be cancelled on detach.
 */
package com.ralrevel.toc.module.assess.ad

import com.privetor.util.ScreenUtils2

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.view.MotionEvent
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import rx.Observable
import rx.Subscription

import com.privetor.activity.R
import com.privetor.activity.webview.AdWebviewActivity
import com.privetor.api.HttpRequestUtil
import com.privetor.api.HttpRequestUtil4SpecialUse
import com.privetor.data.AdUsualInfo
import com.privetor.data.DataLoader
import com.privetor.data.GetADResultBean
import com.privetor.util.AnalyticsTracker
import com.privetor.util.CommonUtils
import com.privetor.util.ImageUtils
import com.privetor.util.JsonUtils
import com.ralrevel.toc.helper2.AdHelper
import com.ralrevel.toc.helper2.AppCheckHelper
import com.ralrevel.toc.module.webview.SimpleWebViewActivity
import com.ralrevel.toc.util.StringUtils
import com.ralrevel.toc.util.applySchedulers
import com.ralrevel.toc.util.hide
import com.ralrevel.toc.util.loadCircleImage

import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity

/**
 * 估值报告页顶部广告
 */
class AssessTopAdView : FrameLayout {
    /**
     * Set only in init; while false, loadAd returns at once and nothing is ever requested.
     */
    private var adEnabled: Boolean = false
    /**
     * Key into AdHelper.adInfoMap, also passed to every sendAdCounter call.
     */
    private val cacheKey = "evalReportPage"
    private val adType = "6"

    /**
     * Runs after the FrameLayout super constructor, so hide() acts on a built view; missing online
     * info or a false flag hides it and leaves ads disabled.
     */
    init {
        val onlineInfo = DataLoader.getOnlineInfo()
        if (onlineInfo != null && onlineInfo.isShow_eval_result_ad) {
            adEnabled = true
        } else hide()
    }

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Inflated with a null root, so bindAd must add it with explicit layout params; lazy means it
     * is inflated once and reused on each refresh.
     */
    private val adViewLazy = lazy {
        inflate(context, R.layout.layout_quick_assess_top_ad, null)
    }
    /**
     * An 18dp square pinned to the right, added after the content so it draws on top; clicking it
     * removes every child and empties the container until the next load.
     */
    private val closeViewLazy = lazy {
        ImageView(context).also {
            it.setImageResource(R.drawable.ic_assess_ad_close)
            it.layoutParams = FrameLayout.LayoutParams(it.dip(18), it.dip(18)).apply {
                gravity = Gravity.RIGHT
            }
            it.setOnClickListener { removeAllViews() }
        }
    }
    /**
     * Target for the own banner image: full width, with height following the image because of
     * adjustViewBounds and WRAP_CONTENT.
     */
    private val proImgLazy = lazy {
        ImageView(context).also {
            it.adjustViewBounds = true
            it.scaleType = ImageView.ScaleType.FIT_XY
            it.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
        }
    }

    private val adView get() = adViewLazy.value
    private val closeView get() = closeViewLazy.value
    private val proImg get() = proImgLazy.value

    /**
     * Loading starts only here, so a view created in code rather than inflated from XML shows
     * nothing until refresh() is called.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        loadAd()
    }

    /**
     * 刷新banner
     */
    fun refresh() {
        loadAd()
    }

    /**
     * 加载广告
     */
    private fun loadAd() {
        if (!adEnabled) return
        // When the app check has passed, the fetched result decides: true loads the own banner,
        // false the ad list; otherwise the ad list is loaded directly.
        if (AppCheckHelper.getAppCheckPassed()) {
            AppCheckHelper.fetchAppCheck { if (it) loadBanner() else loadAdList() }
        } else loadAdList()
    }

    /**
     * 获取广告列表
     */
    private fun loadAdList() {
        // Ad infos are fetched only while the shared map is empty; later calls reuse them.
        if (AdHelper.adInfoMap.isEmpty()) {
            AdHelper.loadAdInfos(context) { loadAdConfig() }
        } else loadAdConfig()
    }

    private var adInfo: AdUsualInfo? = null
    private val logTag = ""

    /**
     * 获取广告配置信息
     */
    private fun loadAdConfig() {
        // Stored in a field because bindAd later reads its track_id.
        adInfo = AdHelper.adInfoMap[cacheKey]
        // Emits the config once; it must exist, have show "1", and have a non-empty channel list
        // whose first entry is named "api". For example, show "0" fails the second filter and the
        // own banner loads.
        Observable.create<AdUsualInfo> {
            it?.onNext(adInfo)
        }
                .filter { showBannerIfHidden(it != null) }
                .filter { showBannerIfHidden(it.show == "1") }
                .map { it?.channel }
                .filter { showBannerIfHidden(it != null && it.isNotEmpty()) }
                .map { it?.get(0) }
                .filter { showBannerIfHidden(it != null) }
                .filter { showBannerIfHidden(it?.name == "api") }
                .subscribe { Log.i(logTag, "loadAdConfig: ");loadAdContent() }
    }

    //点击事件
    private var downX: Float = 0f
    /**
     * Initial values are 0f, so a click without a recorded touch reports zeros.
     */
    private var upX: Float = 0f
    private var downY: Float = 0f
    private var upY: Float = 0f

    /**
     * Returns the super result so normal click handling still runs; the up position is stored
     * before performClick fires, so the click listener sees this gesture's coordinates.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                downY = event.y
            }

            MotionEvent.ACTION_UP -> {
                upX = event.x
                upY = event.y
            }
            MotionEvent.ACTION_CANCEL -> {
                upX = event.x
                upY = event.y
            }
        }
        return super.onTouchEvent(event)
    }

    override fun performClick(): Boolean {
        Log.i(logTag, "downX:$downX  downY:$downY  upX:$upX  upY:$upY")
        return super.performClick()
    }

    /**
     * 拼装广告内容
     */
    private fun loadAdContent() {
        // Base params plus screen data; adw reuses the screen width, and adh comes from
        // ScreenUtils2 using the screen height.
        val params = CommonUtils.buildBaseParams(context)
        val userAgent = AdHelper.getUserAgent(context)
        val screenInfo = AdHelper.getScreenInfo(context)
        params["density"] = screenInfo.densityDpi
        params["dvw"] = screenInfo.screenWidth
        params["dvh"] = screenInfo.screenHeight
        params["adw"] = screenInfo.screenWidth
        params["adh"] = ScreenUtils2.getAdHeight(context, screenInfo.screenHeight)
        params["ua"] = userAgent
        params["isboot"] = "0"
        params["adtype"] = adType
        params["mac"] = AdHelper.getMacAddress()
        // Set before the request so the ad call carries the same user agent sent in params.
        HttpRequestUtil4SpecialUse.setUserAgent(userAgent)
        val observable = HttpRequestUtil4SpecialUse.request(HttpRequestUtil4SpecialUse.AD_BASE_URL, "/api/advertise", params)
        // Needs a non-null response, parsed code "2000" and a non-empty ad list, then binds its
        // first entry; a request error prints the trace and falls back to the own banner.
        val subscription = observable
                .applySchedulers()
                .filter { showBannerIfHidden(it != null) }
                .map { o -> JsonUtils.fromJson(o.toString(), GetADResultBean::class.java) }
                .filter { showBannerIfHidden(it != null && (it.code == "2000")) }
                .map { it.result.ad_List }
                .filter { showBannerIfHidden(it != null && it.isNotEmpty()) }
                .map { it?.get(0) }
                .filter { showBannerIfHidden(it != null) }
                .subscribe({
                    Log.i(logTag, "loadAdContent")
                    bindAd(it!!) }) {
                    it.printStackTrace()
                    loadBanner()
                }
        addSubscription(subscription)
    }

    /**
     * Acts as both filter predicate and fallback trigger: returns its input unchanged, but calls
     * loadBanner first when it is false.
     */
    private fun showBannerIfHidden(valid: Boolean): Boolean {
        if (!valid) loadBanner()
        return valid
    }

    private fun bindAd(ad: GetADResultBean.ADBean) {
        // deep_link wins when non-empty, else landing_url; with neither, nothing is bound and the
        // view keeps its current content.
        val url = if (StringUtils.isNotEmpty(ad.deep_link)) (ad.deep_link) else (ad.landing_url)
        url ?: return
        setOnClickListener {
            // URLs with either prefix open in AdWebviewActivity; others go to any app via
            // ACTION_VIEW in a new task, and if none can handle it landing_url opens in
            // AdWebviewActivity.
            if (url.startsWith("http") || url.startsWith("che300://open/webv/")) {
                context.startActivity<AdWebviewActivity>("url" to url)
            } else {
                try {
                    var intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    context.startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    // Define what your app should do if no activity can handle the intent.
                    context.startActivity<AdWebviewActivity>("url" to ad.landing_url)
                    Log.i("WebView", e.message)
                }
            }
            HttpRequestUtil4SpecialUse.sendAdCounter(context, adInfo!!.track_id, "4", adType, cacheKey)
            if (ad.click_Url_List != null && ad.click_Url_List!!.isNotEmpty()) {
                // Each click URL is formatted with the stored coordinates as strings; a down at
                // 12.5,30.0 passes "12.5" and "30.0". Only the first URL is then reported to the
                // monitor.
                for (clickUrl in ad.click_Url_List) {
                    val clickUrl1 = ad.getFormatClickUrl(downX.toString(), downY.toString(), upX.toString(), upY.toString(), clickUrl)
                    AdHelper.requestUrl(clickUrl1)
                }
                AdHelper.reportAdMonitor(HttpRequestUtil4SpecialUse.LINK_TYPE_IMPR_URL, ad.click_Url_List!![0], ad.content_id)
            }
        }
        // Clearing first keeps repeated refreshes from stacking copies of the ad.
        removeAllViews()
        addView(adView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT))
        addView(closeView)
        // findViewById searches this view's children, so it works only after adView has been
        // added.
        val iconI: ImageView = findViewById(R.id.iv_icon)
        iconI.loadCircleImage(ad.image)
        // Same counter as on click but with "3", sent when the ad is shown; impression URLs are
        // then requested and the first is reported.
        HttpRequestUtil4SpecialUse.sendAdCounter(context, adInfo!!.track_id, "3", adType, cacheKey)
        if (ad.impr_Url_List != null && ad.impr_Url_List!!.isNotEmpty()) {
            for (imprUrl in ad.impr_Url_List) {
                AdHelper.requestUrl(imprUrl)
            }
            AdHelper.reportAdMonitor(HttpRequestUtil4SpecialUse.LINK_TYPE_IMPR_URL, ad.impr_Url_List!![0], ad.content_id)
        }
        val tvTitle: TextView = findViewById(R.id.tv_title)
        tvTitle.text =ad.title
        val tvDesc: TextView = findViewById(R.id.tv_desc)
        tvDesc.text = ad.description
    }


    /**
     * 加载自有Banner
     */
    private fun loadBanner() {
        // Requests the own banner with an empty parameter map.
        val observable = HttpRequestUtil.getObservable(true, HttpRequestUtil.TYPE_DEFAULT, "util/eval/getQuickEvalBanner", HashMap<String, Any>())
        val subscription = observable
                .applySchedulers()
                .filter { it != null }
                .map { it.toString() }
                .filter { it.isNotEmpty() }
                .subscribe({
                    // Both fields are read from the raw response string.
                    val link = JsonUtils.getString2(it, "link")
                    val imageUrl = JsonUtils.getString2(it, "image_url")
                    // The view stays empty until the image load starts; onLoadStart then adds the
                    // image and the close button.
                    removeAllViews()
                    ImageUtils.load(imageUrl, proImg, object : ImageUtils.LoadCallback {
                        override fun onLoadStart() {
                            removeAllViews()
                            addView(proImg)
                            addView(closeView)

                        }

                        override fun onLoadEnd() {}
                    })
                    // Replaces any click listener left by bindAd, so a click on the own banner
                    // never sends ad tracking.
                    setOnClickListener {
                        AnalyticsTracker.reportKeyValueEvent("查看下载专业版", "来源", "估值报告页顶部横幅")
                        context.startActivity<SimpleWebViewActivity>("url" to link)
                    }
                }) {
                    it.printStackTrace()
                }
        this.addSubscription(subscription)
    }


    /**
     * Filled by every request in this view and emptied only on detach.
     */
    private val subscriptions = ArrayList<Subscription>()

    private fun addSubscription(subscription: Subscription) {
        subscriptions.add(subscription)
    }

    override fun onDetachedFromWindow() {
        // Only still-active subscriptions are cancelled; clearing the list means a later reattach
        // starts with none tracked.
        subscriptions.filter { !it.isUnsubscribed }.forEach { it.unsubscribe() }
        subscriptions.clear()
        super.onDetachedFromWindow()
    }
}
