/*
 * Supplies the banner library with one page view per home banner item and binds each item's image,
 * ad label, counters and click handling. Each page is a FrameLayout with a cropped image and a
 * bottom-right ad-source label. displayImage loads the bean's image, and a successful load calls
 * trackImpression; it also hands clicks to onBannerClick. When id is non-null, counters go out at
 * three moments: type "2" when an ad bean is first bound, "3" when its image first loads, and "4"
 * on every click. The two lists on the instance remember which beans were already counted, so
 * binding a bean again does not resend "2" or "3".
 */
package com.ralrevel.toc.module.home

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat

import com.privetor.activity.NaviActivity
import com.privetor.activity.R
import com.privetor.activity.webview.AdWebviewActivity
import com.privetor.api.HttpRequestUtil4SpecialUse
import com.privetor.data.banner.BannerInfo
import com.privetor.util.AnalyticsTracker
import com.privetor.util.CommonUtils
import com.ralrevel.toc.helper2.AdHelper
import com.ralrevel.toc.helper2.ImageLoader
import com.ralrevel.toc.helper2.ImageRequestBuilder
import com.ralrevel.toc.nav.RouteBuilder
import com.ralrevel.toc.nav.routeWithLogin
import com.youth.banner.loader.ImageLoaderInterface

import org.jetbrains.anko.dip
import org.jetbrains.anko.wrapContent

/**
 * 首页 Banner 广告图片加载器
 *
 * 处理广告展示、曝光统计、点击跳转逻辑。
 */
open class AdBannerAdapter(
        val context: Context,
        private val id: String?,
        @DrawableRes
        val normalRes: Int = R.drawable.home_banner_default
) : ImageLoaderInterface<FrameLayout> {

    // 已上报过展示（类型 "2"）的广告，避免重复上报
    private val exposedBeans = arrayListOf<BannerInfo.BannerBean>()
    // 图片加载成功后已统计过展示（类型 "3"）的广告，避免重复统计
    private val impressedBeans = arrayListOf<BannerInfo.BannerBean>()

    /**
     * 创建广告视图：背景图 + 右下角广告标识
     */
    override fun createImageView(context: Context?): FrameLayout {
        // The nullable context parameter is asserted non-null, and all views here are built from
        // it rather than from the constructor's context.
        val container = FrameLayout(context!!)
        val ivBg = ImageView(context)
        val tvAdTip = TextView(context)
        tvAdTip.setTextColor(0xFFCCCCCC.toInt())
        tvAdTip.includeFontPadding = false
        tvAdTip.textSize = 10f
        // The padding is 8dp horizontally and 4dp vertically, converted through dip so it scales
        // with screen density.
        tvAdTip.setPadding(context.dip(8), context.dip(4), context.dip(8), context.dip(4))
        ViewCompat.setBackground(tvAdTip, ContextCompat.getDrawable(context, R.drawable.home_banner_ad_tip_bg))
        // Child order matters: displayImage reads the image at index 0 and the tip at index 1.
        container.addView(ivBg)
        // The image was added without params, so FrameLayout's default match_parent fills the page
        // with it. The label wraps its text and is pinned bottom-end so it sits over the image's
        // corner.
        val lp = FrameLayout.LayoutParams(wrapContent, wrapContent)
        lp.gravity = Gravity.END or Gravity.BOTTOM
        lp.rightMargin = context.dip(3)
        // The bottom margin copies the right margin, giving the same 3dp inset from both edges.
        lp.bottomMargin = lp.rightMargin
        container.addView(tvAdTip, lp)
        return container
    }

    /**
     * 绑定数据
     */
    override fun displayImage(context: Context?, o: Any?, view: FrameLayout) {
        // Items that are not a BannerBean are skipped, and the view keeps whatever it showed
        // before.
        val bean = o as? BannerInfo.BannerBean ?: return
        val ivBg = view.getChildAt(0) as ImageView
        val tvSource = view.getChildAt(1) as TextView
        ivBg.scaleType = ImageView.ScaleType.CENTER_CROP
        // The load runs asynchronously with normalRes as both placeholder and error image. Only
        // onSuccess leads to trackImpression, so a failed load is never counted as shown.
        ImageLoader.with(ivBg)
                .placeholderRes(normalRes)
                .errorRes(normalRes)
                .url(bean.image_url)
                .callback(object : ImageRequestBuilder.LoadCallback {
                    override fun onSuccess() {
                        trackImpression(bean)
                    }

                    override fun onError() {}
                })
                .load()
        // The listener is set before the ads_info check, so plain banners are clickable as well as
        // ads.
        view.setOnClickListener { onBannerClick(bean, view) }
        // Plain banners hide the label and skip the exposure counter.
        if (bean.ads_info == null) {
            tvSource.visibility = View.GONE
            return
        }
        val adsInfo = bean.ads_info!!
        // The label joins the source mark with a fixed ad word, so a mark "X" shows as "X|广告".
        tvSource.text = adsInfo.ad_source_mark + "|" + "广告"
        tvSource.visibility = View.VISIBLE
        // 曝光上报
        id?.let {
            // The contains check relies on BannerBean's equals, so the dedup is only as strict as
            // that equality.
            if (!exposedBeans.contains(bean)) {
                exposedBeans.add(bean)
                HttpRequestUtil4SpecialUse.sendAdCounter(this.context, it, "2", "9", "firstPage")
            }
        }
    }

    /**
     * 图片加载成功后统计广告展示，并上报曝光监测链接
     */
    open fun trackImpression(bean: BannerInfo.BannerBean) {
        // Non-ad beans return here, before they are recorded in impressedBeans.
        val adsInfo = bean.ads_info ?: return
        // With a null id nothing is counted or requested, monitoring URLs included.
        id?.let {
            if (!impressedBeans.contains(bean)) {
                impressedBeans.add(bean)
                HttpRequestUtil4SpecialUse.sendAdCounter(context, it, "3", "9", "firstPage")
                // Every impression URL is requested, but only the first one is passed to
                // reportAdMonitor, together with content_id.
                if (adsInfo.impr_Url_List != null && adsInfo.impr_Url_List.size > 0) {
                    for (url in adsInfo.impr_Url_List) AdHelper.requestUrl(url)
                    AdHelper.reportAdMonitor(
                            HttpRequestUtil4SpecialUse.LINK_TYPE_IMPR_URL,
                            adsInfo.impr_Url_List[0],
                            adsInfo.content_id.toString()
                    )
                }
            }
        }
    }

    /**
     * Banner 点击处理
     */
    open fun onBannerClick(bean: BannerInfo.BannerBean, frameLayout: FrameLayout) {
        // The analytics event value is reused below as the routing argument for plain banners.
        var eventValue: String? = null
        // The analytics event is reported first, for ads and plain banners alike.
        if (bean.event != null && bean.event.notNulll()) {
            eventValue = bean.event.value
            AnalyticsTracker.reportKeyValueEvent(bean.event.name, bean.event.key, eventValue)
        }
        val adsInfo = bean.ads_info
        // 非广告
        if (adsInfo == null) {
            // A plain banner with an empty link does nothing beyond analytics. need_login == 1
            // tells the router to require login first.
            if (CommonUtils.isNotEmpty(bean.link)) {
                RouteBuilder.from(context).url(bean.link).routeWithLogin(bean.need_login == 1, eventValue)
            }
        } else {
            // 点击统计
            id?.let { HttpRequestUtil4SpecialUse.sendAdCounter(context, it, "4", "9", "firstPage") }
            // 点击上报
            if (adsInfo.click_Url_List != null && adsInfo.click_Url_List.size > 0) {
                // Every click URL is requested raw. Only the first URL whose formatted result
                // passes isNullOrNullString becomes formatClickUrl; it carries the touch
                // coordinates recorded by NaviActivity and is the one sent to the monitor.
                var formatClickUrl: String? = ""
                for (url in adsInfo.click_Url_List) {
                    AdHelper.requestUrl(url)
                    if (CommonUtils.isNullOrNullString(formatClickUrl)) {
                        formatClickUrl = adsInfo.getFormatClickUrl(
                                NaviActivity.touchDownX.toString(),
                                NaviActivity.touchDownY.toString(),
                                NaviActivity.touchUpX.toString(),
                                NaviActivity.touchUpY.toString(),
                                url
                        )
                    }
                }
                AdHelper.reportAdMonitor(HttpRequestUtil4SpecialUse.LINK_TYPE_CLICK_URL, formatClickUrl!!, adsInfo.content_id.toString())
            }
            // 广告跳转
            var clickLinkUrl = adsInfo.deep_link
            // deep_link is preferred and landing_url is the fallback. If both fail the check, the
            // click ends here after counting and pinging.
            if (CommonUtils.isNullOrNullString(clickLinkUrl)) clickLinkUrl = adsInfo.landing_url
            if (CommonUtils.isNullOrNullString(clickLinkUrl)) return
            // http(s) links and this custom web-view scheme open inside the app in
            // AdWebviewActivity, passed as the "url" extra.
            if (clickLinkUrl.startsWith("http") || clickLinkUrl.startsWith(
                            "che300://open/webv/"
                    )
            ) {
                context.startActivity(
                        Intent(
                                context,
                                AdWebviewActivity::class.java
                        ).putExtra("url", clickLinkUrl)
                )
            } else {
                // Any other scheme goes to the system as ACTION_VIEW. NEW_TASK lets this work from
                // a non-Activity context. If no app handles the link, the web view opens
                // landing_url instead of the deep link.
                try {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(clickLinkUrl))
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    context.startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    context.startActivity(
                            Intent(
                                    context,
                                    AdWebviewActivity::class.java
                            ).putExtra("url", adsInfo.landing_url)
                    )
                }
            }
        }
    }
}
