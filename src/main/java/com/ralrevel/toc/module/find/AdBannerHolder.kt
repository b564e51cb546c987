/*
 * Builds banner pages for the Banner library and binds one ads bean to each page: it loads the
 * image, shows an ad label on ad beans and routes taps. The display counter is sent from
 * displayImage. The impression counter and impression URLs are sent from trackImpression once the
 * image loads. The shownAds and clickedAds lists keep each of these to once per bean for the life
 * of this holder. A tap on a non-ad bean goes through RouteBuilder. A tap on an ad sends click
 * counters and click URLs, then opens the deep link or landing URL in AdWebviewActivity or through
 * ACTION_VIEW.
 */
package com.ralrevel.toc.module.find

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import com.privetor.activity.R
import com.privetor.activity.webview.AdWebviewActivity
import com.privetor.api.HttpRequestUtil4SpecialUse
import com.privetor.data.AdUsualInfo
import com.privetor.data.topic.TopicListBean
import com.privetor.util.AnalyticsTracker
import com.privetor.util.CommonUtils
import com.ralrevel.toc.helper2.AdHelper
import com.ralrevel.toc.helper2.ImageLoader
import com.ralrevel.toc.nav.RouteBuilder
import com.ralrevel.toc.nav.routeWithLogin
import com.ralrevel.toc.util.getColor
import com.youth.banner.loader.ImageLoaderInterface
import org.jetbrains.anko.dip
import org.jetbrains.anko.wrapContent

/**
 * Builds and binds one banner page. Each page is a FrameLayout whose child 0 is the image and
 * child 1 is the ad label. displayImage reads the children by those indexes, so createImageView
 * must keep this order.
 */
open class AdBannerHolder(val context: Context) : ImageLoaderInterface<FrameLayout> {

    /**
     * This key is used to look up the ad info and is also passed with every counter call.
     */
    private val pageKey = "discoverPage"
    private val usualInfo = AdHelper.adInfoMap[pageKey]
    /**
     * This is read once, when the holder is built. When it is null, every sendAdCounter call is
     * skipped, and so are the impression URL requests in trackImpression.
     */
    private val trackId: String? = usualInfo?.track_id
    /**
     * This holds the beans whose display counter has already been sent. Nothing in the shown code
     * clears it.
     */
    private val shownAds = ArrayList<TopicListBean.AdsInfoBean>()
    /**
     * This holds the beans already handled by trackImpression, so a later successful load of the
     * same bean sends nothing.
     */
    private val clickedAds = ArrayList<TopicListBean.AdsInfoBean>()

    override fun createImageView(context: Context?): FrameLayout {
        // A null context throws here.
        val frameLayout = FrameLayout(context!!)
        val imageView = ImageView(context).apply {
            this.setPadding(
                context.dip(15), 0, context.dip(15), 0
            )
        }
        val tvAd = TextView(context).apply {
            setTextColor(context.getColor(R.color.gray_e5e5e5))
            setIncludeFontPadding(false)
            setTextSize(10f)
        }
        ViewCompat.setBackground(tvAd, ContextCompat.getDrawable(context, R.drawable.topic_banner_ad_tip_bg))

        frameLayout.addView(imageView)
        // The label sits at the bottom end, with a 15dp right margin that matches the image's side
        // padding.
        frameLayout.addView(tvAd, FrameLayout.LayoutParams(wrapContent, wrapContent).apply {
            gravity = Gravity.BOTTOM or Gravity.END
            rightMargin = context.dip(15)
        })
        return frameLayout
    }

    override fun displayImage(bannerContext: Context?, item: Any?, pageView: FrameLayout) {
        // Items that are not ads beans leave the page with its previous binding.
        item ?: return
        val bean: TopicListBean.AdsInfoBean = item as? TopicListBean.AdsInfoBean ?: return

        val imageView = pageView.getChildAt(0) as ImageView
        val tvAd = pageView.getChildAt(1) as TextView

        imageView.scaleType = ImageView.ScaleType.FIT_XY

        ImageLoader.with(imageView)
            .placeholderRes(R.drawable.home_banner_default)
            .url(bean.image)
            .cornerRadius(2f)
            .onSuccess {
                // The impression is reported only after the image loads, and only for ad beans.
                if (bean.isAd) trackImpression(bean)
            }
            .load()

        // The listener is replaced on every bind, so a reused page acts on the bean it currently
        // shows.
        pageView.setOnClickListener {
            handleAdClick(bean, pageView)
        }

        // The label is hidden explicitly because a page that showed an ad earlier can be rebound
        // to a non-ad.
        if (bean.isAd.not()) {
            tvAd.visibility = View.GONE
        } else {
            tvAd.text = "${bean.ad_source_mark}|广告"
            tvAd.visibility = View.VISIBLE

            // The display counter is sent the first time each ad bean is bound; later binds of the
            // same bean send nothing.
            if (trackId != null && !shownAds.contains(bean)) {
                shownAds.add(bean)
                HttpRequestUtil4SpecialUse.sendAdCounter(context, trackId, "2", "9", pageKey)
            }
        }
    }

    open fun trackImpression(bean: TopicListBean.AdsInfoBean) {
        if (trackId != null && !clickedAds.contains(bean)) {
            clickedAds.add(bean)
            HttpRequestUtil4SpecialUse.sendAdCounter(context, trackId, "3", "9", pageKey)

            // Every impression URL is requested, but only the first one goes to reportAdMonitor,
            // together with the bean's content_id.
            bean.impr_url?.let {
                if (it.size > 0) {
                    it.forEach {
                        AdHelper.requestUrl(it)
                    }
                    AdHelper.reportAdMonitor(HttpRequestUtil4SpecialUse.LINK_TYPE_IMPR_URL, it[0], bean.content_id.toString())
                }
            }
        }
    }

    open fun handleAdClick(bean: TopicListBean.AdsInfoBean, frameLayout: FrameLayout) {
        val event = bean.event
        var pageName: String? = null
        // The event is reported for ad and non-ad beans alike. Its value becomes the page name
        // passed to routeWithLogin.
        if (event != null && event.notNulll()) {
            pageName = event.value
            AnalyticsTracker.reportKeyValueEvent(event.name, event.key, pageName)
        }
        if (!bean.isAd) {
            // A non-ad bean with an empty landing_url does nothing beyond the event.
            if (CommonUtils.isNotEmpty(bean.landing_url)) {
                RouteBuilder.of(context)
                    .url(bean.landing_url)
                    .routeWithLogin(bean.needLogin == 1, pageName)
            }
            return
        }

        // 广告点击统计
        if (trackId != null) {
            HttpRequestUtil4SpecialUse.sendAdCounter(context, trackId, "4", "9", pageKey)
        }

        // The click URLs are requested on every tap, whether or not trackId is set. Only the
        // single URL kept in clickRequestUrl is passed to reportAdMonitor.
        bean.click_url?.let {
            if (it.size > 0) {
                var clickRequestUrl = ""
                it.forEach {
                    AdHelper.requestUrl(it)
                    if (CommonUtils.isNullOrNullString(clickRequestUrl)) {
                        clickRequestUrl = it
                    }
                }
                AdHelper.reportAdMonitor(HttpRequestUtil4SpecialUse.LINK_TYPE_CLICK_URL, clickRequestUrl, bean.content_id.toString())
            }
        }

        // The deep link takes precedence, and landing_url is the fallback. If both count as null
        // for isNullOrNullString, the tap ends after the counters.
        var url = bean.deep_link
        if (CommonUtils.isNullOrNullString(url)) url = bean.landing_url
        if (CommonUtils.isNullOrNullString(url)) {
            return
        }

        // check if web url
        if (url!!.startsWith("http") || url.startsWith("che300://open/webv/")) {
            context.startActivity(Intent(context, AdWebviewActivity::class.java).putExtra("url", url))
            return
        }
        with(Intent(Intent.ACTION_VIEW, Uri.parse(url))) {
            // NEW_TASK lets startActivity work when the context is not an Activity.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
            try {
                context.startActivity(this)
            } catch (e: ActivityNotFoundException) {
                // If no app handles the deep link, the bean's landing_url is opened in the web
                // view instead.
                context.startActivity(Intent(context, AdWebviewActivity::class.java).putExtra("url", bean.landing_url))
            }
        }


    }

}
