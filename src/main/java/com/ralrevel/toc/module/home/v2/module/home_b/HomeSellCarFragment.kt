/*
 * Shows the home screen's sell-car section, with one large car tile and up to two smaller buttons,
 * but only when the online config's showHomeA() is true. The view starts hidden in onViewReady.
 * onHomeDataLoaded then decides whether to show it and binds the buttons from middleButton.buttons
 * by position. Tapping the large sell-car button logs a tracking event, then asks the hosting
 * NaviActivity to switch fragments.
 */
package com.ralrevel.toc.module.home.v2.module.home_b

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.Glide
import com.privetor.activity.NaviActivity
import com.privetor.activity.R
import com.privetor.data.CityInfo
import com.privetor.data.DataLoader
import com.privetor.fragment.BaseFragment
import com.ralrevel.toc.data.home_v2.HomeV2Info
import com.ralrevel.toc.module.home.v2.HomeV2Callback
import com.ralrevel.toc.tracking.Tracker
import com.ralrevel.toc.util.hide
import com.ralrevel.toc.util.loadCircleImage
import com.ralrevel.toc.util.show
import kotlinx.android.synthetic.main.fragment_home_sell_car.*
import org.jetbrains.anko.sdk25.coroutines.onClick

class HomeSellCarFragment : BaseFragment(), HomeV2Callback {

    override fun createContentView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater!!.inflate(R.layout.fragment_home_sell_car, container, false)
    }

    override fun onViewReady() {
        // Stays hidden until onHomeDataLoaded decides, so nothing shows before the data arrives.
        view.hide()
        fl_sell_car.onClick {
            // The event is logged even when the activity is not a NaviActivity; in that case the
            // safe cast makes the switch do nothing.
            Tracker().putParam("来源", "323版本的卖车大按钮").onEvent("进入卖车页")
            (activity as? NaviActivity)?.switchFragment("SellCarFragmentA")
        }
    }

    override fun onHomeDataLoaded(homeInfo: HomeV2Info) {
        // HomeTopBannerFragment uses the opposite check, so the two sections never show at the
        // same time.
        if (!DataLoader.getOnlineInfo().showHomeA()) {
            view.hide()
            return
        }
        view.show()
        val homeButton = homeInfo.middleButton?.buttons
        // A null middleButton, a null list and an empty list all make this check non-true, so the
        // button row hides.
        if (homeButton?.isNotEmpty() != true) {
            ll_button.hide()
            return
        }
        ll_button.show()
        // Buttons bind by index: 0 to the car tile, 1 to assess and 2 to history. Entries past the
        // third are ignored.
        homeButton[0].let { button ->
            dt_car.text = button.title
            // The description only changes when the subtitle holds a literal backslash-n.
            // Otherwise tv_car_desc keeps its current text.
            if (!button.sub_title.isNullOrEmpty() && button.sub_title!!.contains("\\n")) {
                val s = button.sub_title!!.replace("\\n", "\n") // 把转义字符串解析成真正的换行
                tv_car_desc.text = s
            }
            Glide.with(context).load(button.icon).asGif().into(iv_car)
            rl_car.onClick { button.onClick(rl_car) }
            // Returns early before indexing a missing entry. With one button only the car tile is
            // bound; with two, assess is bound as well.
            if (homeButton.size <= 1) {
                return
            }
        }
        homeButton[1].let { button ->
            iv_assess.loadCircleImage(button.icon)
            dt_assess.text = button.title
            fl_assess.onClick { button.onClick(fl_assess) }
            if (homeButton.size <= 2) {
                return
            }
        }
        homeButton[2].let { button ->
            iv_car_his.loadCircleImage(button.icon)
            dt_car_his.text = button.title
            fl_car_his.onClick { button.onClick(fl_car_his) }
        }
    }

    override fun onCitySelected(cityInfo: CityInfo) {

    }

    override fun onRefresh() {

    }

    override fun onNoData() {

    }

}
