/*
 * Shows a home-screen ad banner carousel. The view is hidden once it is ready, and initBanner
 * attaches an adapter keyed by the first "firstPage" channel. requestBanners fetches the
 * "home_middle_banner" list on first show, on refresh and on city change. onHomeDataLoaded reveals
 * and sizes the view only when the online setting allows it; otherwise it keeps the view hidden.
 * Auto-play follows start, stop and hidden state.
 */
package com.ralrevel.toc.module.home.v2.module

import com.privetor.util.ScreenUtils2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.privetor.activity.R
import com.privetor.api.HttpRequestUtil4SpecialUse
import com.privetor.data.CityInfo
import com.privetor.data.Data
import com.privetor.data.DataLoader
import com.privetor.fragment.BaseFragment
import com.privetor.util.CommonUtils
import com.ralrevel.toc.data.home_v2.HomeV2Info
import com.ralrevel.toc.helper2.AdHelper
import com.ralrevel.toc.helper2.BannerLoader
import com.ralrevel.toc.helper2.setupBanner
import com.ralrevel.toc.module.home.AdBannerAdapter
import com.ralrevel.toc.module.home.v2.HomeV2Callback
import com.ralrevel.toc.util.StringUtils
import com.ralrevel.toc.util.hide
import com.ralrevel.toc.util.show
import kotlinx.android.synthetic.main.fragment_home_banner.*

class HomeBannerFragment : BaseFragment(), HomeV2Callback {
    // Null unless a "firstPage" channel exists; it is used for the adapter and for the ad counter.
    private var channelId: String? = null

    override fun onHomeDataLoaded(homeInfo: HomeV2Info) {
        if (!DataLoader.getOnlineInfo().showHomeA()) {
            getView().hide(); return
        }
        // Width is only known after layout, so height is set in a posted runnable; e.g. width 1080
        // gives 226800/702 = 323 by integer division, then 323.5 truncates to 323.
        banner.post {
            val b = banner
            val lp = banner.layoutParams
            // Keep the banner at a 702:210 aspect ratio
            lp.height = (210 * banner.width / 702 + .5f).toInt()
            b.layoutParams = lp
        }
        getView().show()
    }

    override fun onRefresh() {
        requestBanners()
    }

    override fun onNoData() {
    }

    override fun onCitySelected(cityInfo: CityInfo) {
        requestBanners()
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_home_banner, container, false)

    override fun onViewReady() {
        getView().hide()
        initBanner()
    }

    override fun onFirstShow() {
        requestBanners()
    }

    private fun initBanner() {
        // With no "firstPage" entry or an empty channel list, channelId stays null, so the adapter
        // gets null and requestBanners sends no counter.
        val channelBean = AdHelper.adInfoMap["firstPage"]?.channel?.firstOrNull()
        if (channelBean != null) {
            channelId = channelBean.id
        }
        banner.setupBanner(AdBannerAdapter(context!!, channelId, R.drawable.home_banner_normal)).start()
    }

    override fun onStart() {
        super.onStart()
        banner.startAutoPlay()
    }

    override fun onStop() {
        super.onStop()
        banner.stopAutoPlay()
    }

    // Covers show and hide transactions, which do not pass through onStart or onStop.
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            banner.stopAutoPlay()
        } else {
            banner.startAutoPlay()
        }
    }

    private fun requestBanners() {
        val nParams = CommonUtils.buildBaseParams(activity)
        nParams.putAll(AdHelper.getScreenInfo(activity!!).let {
            mapOf("density" to it.densityDpi,
                "dvw" to it.screenWidth,
                "dvh" to it.screenHeight,
                "adw" to it.screenWidth,
                "adh" to ScreenUtils2.getAdHeight(activity, it.screenHeight),
                "ua" to AdHelper.getUserAgent(activity!!),
                "mac" to AdHelper.getMacAddress(),
                "adtype" to "9")
        })
        // The params are built from base values plus screen, user-agent and MAC fields, and
        // position and city are then set on the returned map.
        val r = HttpRequestUtil4SpecialUse.addParams(nParams, HttpRequestUtil4SpecialUse.AD_PARAM_TYPE)
        r["position"] = "home_middle_banner"
        r["city"] = Data.getCityID(dataLoader.homeLeftTopCity).toString()

        BannerLoader.loadBanners(context!!, r, {
            val bannerList = it.home_middle_banner
            // A null or empty list keeps the current banners instead of clearing them.
            if (bannerList.isNullOrEmpty()) {
                return@loadBanners
            }
            banner.update(bannerList)
        })

        // The counter is sent on every request with a channel, whatever the loader returns.
        if (StringUtils.isNotEmpty(channelId)) {
            HttpRequestUtil4SpecialUse.sendAdCounter(context, channelId, "1", "9", "firstPage")
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
