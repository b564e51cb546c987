/*
 * Shows an auto-playing top ad banner on the home screen, only when the online config's
 * showHomeA() is false, which is the opposite of HomeSellCarFragment. onViewReady hides the view
 * and builds the banner adapter around the channel id taken from the "firstPage" ad info.
 * onFirstShow, onCitySelected and onRefresh each reload banner items through BannerLoader and send
 * an ad counter for that channel. Start, stop and hidden changes turn auto-play on and off, so the
 * banner only rotates while the fragment is visible.
 */
package com.ralrevel.toc.module.home.v2.module.home_b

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
import kotlinx.android.synthetic.main.fragment_home_top_banner.*

class HomeTopBannerFragment : BaseFragment(), HomeV2Callback {

    // Set once in initTopBanner and reused by refreshBanners for the ad counter. It stays null
    // when no channel is configured.
    private var channelId: String? = null

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_home_top_banner, container, false)
    }

    override fun onViewReady() {
        view.hide()
        initTopBanner()
    }

    override fun onHomeDataLoaded(homeInfo: HomeV2Info) {
        if (DataLoader.getOnlineInfo().showHomeA()) {
            view.hide()
            return
        }
        // post waits until the banner is laid out so its width is known. For example, width 1080
        // gives 1080*240/750 = 345 under integer division; adding 0.5f and truncating still gives
        // 345.
        banner.post {
            if (banner != null) {
                val layoutParams: ViewGroup.LayoutParams? = banner.layoutParams
                // 宽高比 750:240
                layoutParams?.height = ((banner?.width ?: 750) * 240 / 750 + 0.5f).toInt()
                banner.layoutParams = layoutParams
            }
        }
        view.show()
    }

    override fun onFirstShow() {
        refreshBanners()
    }

    private fun initTopBanner() {
        val info = AdHelper.adInfoMap["firstPage"]
        info?.let {
            val list = it.channel
            // The elvis operator binds tighter than >, so a null list counts as size 0. Only the
            // first channel is used.
            if (list?.size ?: 0 > 0) {
                list?.get(0)?.let { mainBean -> channelId = mainBean.id }
            }
        }
        // Rotation starts here with no items yet; later items come from banner.update in
        // refreshBanners.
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

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Auto-play follows visibility, so a hidden fragment does not keep rotating ads.
        if (hidden) {
            banner.stopAutoPlay()
        } else {
            banner.startAutoPlay()
        }
    }

    private fun refreshBanners() {
        // The request carries base params plus screen metrics. The ad width equals the screen
        // width, and the ad height is derived from the screen height.
        val map = CommonUtils.buildBaseParams(activity)
        val info = AdHelper.getScreenInfo(activity!!)
        map["density"] = info.densityDpi
        map["dvw"] = info.screenWidth
        map["dvh"] = info.screenHeight
        map["adw"] = info.screenWidth
        map["adh"] = ScreenUtils2.getAdHeight(activity, info.screenHeight)
        map["ua"] = AdHelper.getUserAgent(activity!!)
        map["mac"] = AdHelper.getMacAddress()
        map["adtype"] = "9"
        val params = HttpRequestUtil4SpecialUse.addParams(map, HttpRequestUtil4SpecialUse.TYPE_1)
        // position and city are added to the map returned by addParams, not to the original map.
        // The city comes from the home screen's top-left city.
        params["position"] = "home_top"
        params["city"] = Data.getCityID(dataLoader.homeLeftTopCity).toString()
        BannerLoader.loadBanners(context!!, params, {
            val list = it.home_top
            // A null or empty home_top list leaves the banner's current items unchanged.
            if (list.isNullOrEmpty()) return@loadBanners
            banner.update(list)
        })
        // The counter is sent only when initTopBanner found a channel id.
        if (StringUtils.isNotEmpty(channelId)) {
            HttpRequestUtil4SpecialUse.sendAdCounter(context, channelId, "1", "9", "firstPage")
        }
    }

    override fun onCitySelected(cityInfo: CityInfo) {
        // A city change reloads the banner so its ads match the new city.
        refreshBanners()
    }

    override fun onRefresh() {
        refreshBanners()
    }

    override fun onNoData() {

    }

}
