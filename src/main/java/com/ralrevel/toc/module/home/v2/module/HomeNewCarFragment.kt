/*
 * Builds the home page's new-car section: a five-column grid of brand buttons, a four-column grid
 * of other quick filters, a title line and a two-tab area that swaps between two child fragments.
 * onViewReady fills both grids from local default lists, labels the first tab and creates the tab
 * manager, so it must run before any tab is selected. onHomeDataLoaded then swaps in the server's
 * buttons when they are non-empty, relabels the tabs, attaches the tab listener once per view,
 * restores the saved tab and passes the data on to the child fragments. Button taps record a
 * tracking event and open NewCarPriceActivity or SelectResultActivity with a filter map. The
 * chosen tab index is stored under "home_buy_car_tab" and survives across loads.
 */
package com.ralrevel.toc.module.home.v2.module

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.privetor.activity.NewCarPriceActivity
import com.privetor.activity.R
import com.privetor.activity.SelectResultActivity
import com.privetor.adapter.baseAdapter.RBAdapter
import com.privetor.adapter.holder.ItemConverter
import com.privetor.adapter.holder.ViewHolderHelper
import com.privetor.component.ItemColorDecoration
import com.privetor.data.CityInfo
import com.privetor.data.home.HomeBuyCar
import com.privetor.fragment.BaseFragment
import com.ralrevel.toc.application.Car300App
import com.ralrevel.toc.component.CantVerticallyScrollGradLayoutManager
import com.ralrevel.toc.component.addTabSelectedListener
import com.ralrevel.toc.data.home_v2.BuyNewCar
import com.ralrevel.toc.data.home_v2.HomeV2Info
import com.ralrevel.toc.module.home.v2.FragmentTabManager
import com.ralrevel.toc.module.home.v2.HomeV2Callback
import com.ralrevel.toc.module.home.v2.childFragments
import com.ralrevel.toc.module.home.v2.module.new_car.HomeInnerBuyCarFragment
import com.ralrevel.toc.module.home.v2.module.new_car.HomePickCarFragment
import com.ralrevel.toc.module.home.v2.refreshTabAt
import com.ralrevel.toc.tracking.Tracker
import com.ralrevel.toc.util.hide
import com.ralrevel.toc.util.isEmptyText
import com.ralrevel.toc.util.isNotEmptyText
import com.ralrevel.toc.util.loadCircleImage
import com.ralrevel.toc.util.requireIndex
import com.ralrevel.toc.util.saveIndex
import com.ralrevel.toc.util.show
import com.ralrevel.toc.util.toBrandIconUrl
import com.google.android.material.tabs.TabLayout
import kotlinx.android.synthetic.main.fragment_home_new_car.*
import org.jetbrains.anko.dip
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.internals.AnkoInternals

class HomeNewCarFragment : BaseFragment(), HomeV2Callback {

    /**
     * Created in onViewReady and read by selectTab and the reselect listener; while it is null,
     * selectTab only moves the tab strip.
     */
    private var pagerAdapter: HomeFragmentAdapter? = null

    /**
     * onHomeDataLoaded can run many times per view, and this flag keeps the tab listener from
     * being added more than once; onDestroyView clears it so a recreated tab layout gets its own
     * listener.
     */
    private var tabListenerAdded = false

    override fun createContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_home_new_car, container, false)

    override fun onViewReady() {
        tv_sub_title.hide()
        //筛选按钮
        val brandButtons = brandPairs.map {
            // Each local pair gives the title (first) and an id (second) that toBrandIconUrl turns
            // into the icon URL, so the grid shows icons before server data arrives.
            HomeBuyCar.HomeFilterButton(it.first).apply {
                icon = it.second.toBrandIconUrl()
            }
        }
        rv_brand_filter.layoutManager =
            CantVerticallyScrollGradLayoutManager(context!!, 5)
        rv_brand_filter.adapter = RBAdapter<HomeBuyCar.HomeFilterButton>(context)
            .setItems(brandButtons)
            .setLayoutId(R.layout.item_home_v2_brand)
            .setConverter(object : ItemConverter<Any> {
                override fun convert(holder: ViewHolderHelper, item: Any) {
                    val button = item as HomeBuyCar.HomeFilterButton
                    holder.setText2(R.id.tv_brand, button.title)
                    // Server buttons may come without an icon; the icon is then built from the
                    // filter's brand value instead, e.g. an empty icon with brand "7" loads
                    // "7".toBrandIconUrl().
                    val icon = if (button.icon.isEmptyText() && button.filter?.get("brand").isNotEmptyText()) {
                        button.filter?.get("brand").toBrandIconUrl()
                    } else {
                        button.icon
                    }
                    holder.getView<ImageView>(R.id.iv_brand).loadCircleImage(icon)
                    // The tracking event is always sent, but the activity only opens when the
                    // filter has a non-empty "brand" entry; the local default buttons set no
                    // filter, so their taps only track.
                    holder.view.setOnClickListener {
                        Tracker().putParam("来源", "首页新车区快捷条件").putParam(
                            "条件",
                            button.title
                        )
                            .onEvent("新车-快捷选车")
                        val brand = button.filter?.get("brand")
                        if (brand.isEmptyText()) return@setOnClickListener
                        val map = hashMapOf(
                            "brand" to brand!!
                        )
                        // The map holds just the brand key and goes to NewCarPriceActivity under
                        // the "NewCarSearchMap" extra.
                        AnkoInternals.internalStartActivity(
                            requireActivity(),
                            NewCarPriceActivity::class.java,
                            arrayOf("NewCarSearchMap" to map)
                        )
                    }
                }
            })

        //筛选按钮
        val btns = otherFilterTitles.map {
            HomeBuyCar.HomeFilterButton(it)
        }
        rv_other_filter.layoutManager =
            CantVerticallyScrollGradLayoutManager(context!!, 4)
        rv_other_filter.adapter = RBAdapter<HomeBuyCar.HomeFilterButton>(context)
            .setItems(btns)
            .setLayoutId(R.layout.item_home_v2_filter)
            .setConverter(object : ItemConverter<Any> {
                override fun convert(holder: ViewHolderHelper, item: Any) {
                    val button = item as HomeBuyCar.HomeFilterButton
                    val tv = holder.view as TextView
                    tv.text = button.title
                    // The branch is chosen by the displayed text, so any button titled "查看更多",
                    // local or appended in onHomeDataLoaded, opens the car list instead of a
                    // search. The colour is set on both branches because recycled views keep the
                    // previous item's colour.
                    if (tv.text == "查看更多") {
                        tv.textColorResource = R.color.yellow_ff6600
                        tv.setOnClickListener {
                            Tracker().putParam("来源", "首页新车查看更多").onEvent("进入新车报价页面")
                            context?.showCarFragment()
                        }
                    } else {
                        tv.textColorResource = R.color.gray_333333
                        tv.setOnClickListener {
                            // Buttons without a filter map do nothing on tap, not even tracking.
                            button.filter?.let {
                                Tracker().putParam("来源", "首页新车区快捷条件").putParam(
                                    "条件",
                                    button.title
                                )
                                    .onEvent("新车-快捷选车")
                                // City and province ids from the home city are written into the
                                // button's own filter map, so they stay on that item and are
                                // overwritten on each tap before it is sent as the "map" extra.
                                val info = context!!.loadHomeCity()
                                it["city"] = info.id.toString()
                                it["prov"] = info.provinceId.toString()
                                AnkoInternals.internalStartActivity(
                                    requireActivity(),
                                    SelectResultActivity::class.java,
                                    arrayOf("map" to it)
                                )
                            }
                        }
                    }
                }
            })

        //距离
        if (rv_other_filter.itemDecorationCount <= 0) {
            // Adds the 10dp spacing only when the list has none yet, so repeated calls to
            // onViewReady don't stack decorations; the dip conversion falls back from activity to
            // context to the application.
            rv_other_filter.addItemDecoration(
                ItemColorDecoration(
                    (activity ?: context ?: Car300App.getApp()).dip(10),
                )
            )
        }
        // Default labels for the first tab until the server's pickCars labels replace them in
        // onHomeDataLoaded.
        setTabText(tab_layout.getTabAt(0), BuyNewCar.CarTab("挑车", "看车主负面反馈"))
        // Must be set before selectTab(0), otherwise that first selection would skip showing a
        // child fragment.
        pagerAdapter = HomeFragmentAdapter(childFragmentManager)
        selectTab(0)
    }

    private fun setTabText(tab: TabLayout.Tab?, carTab: BuyNewCar.CarTab) {
        tab?.customView?.let {
            it.findViewById<TextView>(R.id.tv_tab)?.text = carTab.title
            it.findViewById<TextView>(R.id.tv_sub_tab)?.text = carTab.subTitle
        }
    }

    override fun onHomeDataLoaded(homeInfo: HomeV2Info) {
        val buyNewCar = homeInfo.buyNewCar
        tv_title.text = buyNewCar?.title ?: "买新车"
        tv_sub_title.show()
        // With no buyNewCar data this reads "全网特价买新车，0个在售车型"; with modelCount 1200 the count part
        // becomes "1200个在售车型".
        tv_sub_title.text = "${buyNewCar?.subTitle ?: "全网特价买新车"}，${buyNewCar?.modelCount ?: 0}个在售车型"
        tv_sub_title.setOnClickListener {
            Tracker().putParam("来源", "首页新车数量icon").onEvent("进入新车报价页面")
            context?.showCarFragment()
        }
        // A null or empty list leaves the local default buttons in place.
        buyNewCar?.brandButtons?.takeIf {
            it.isNotEmpty()
        }?.let {
            // The cast relies on onViewReady having already set an RBAdapter on this list.
            val adapter = rv_brand_filter.adapter as RBAdapter<*>
            adapter.setData(it)
        }
        buyNewCar?.filterButtons?.takeIf {
            it.isNotEmpty()
        }?.let {
            // "查看更多" is appended after the server's filters so the open-more entry stays last.
            val mutableList = it.toMutableList()
            mutableList.add(HomeBuyCar.HomeFilterButton("查看更多"))
            val adapter = rv_other_filter.adapter as RBAdapter<*>
            adapter.setData(mutableList)
        }
        buyNewCar?.pickCars?.let {
            setTabText(tab_layout.getTabAt(0),it)
        }
        buyNewCar?.buyCars?.let {
            setTabText(tab_layout.getTabAt(1),it)
        }
        val addTabListener = !tabListenerAdded
        tabListenerAdded = true
        if (addTabListener) tab_layout.addTabSelectedListener {
            setSelectedListener {
                // A null tab is treated as position 0; the position is saved so the next load
                // restores it.
                val pos = it?.position ?: 0
                selectTab(pos)
                context!!.saveIndex("home_buy_car_tab", pos)
                if (pos == 0) {
                    Tracker().putParam(
                        "标签名称",
                        "挑车"
                    )
                        .onEvent("首页挑车或购车tab切换")
                } else {
                    Tracker().putParam(
                        "标签名称",
                        "购车"
                    )
                        .onEvent("首页挑车或购车tab切换")
                }
            }
            // Tapping the current tab again asks the tab manager to refresh that tab's fragment.
            setReselectedListener {
                val pos = it?.position ?: 0
                refreshTabAt(pagerAdapter, pos)
            }
        }
        // Only 0 and 1 are valid tabs; any saved value outside that range, such as -1 or 2, falls
        // back to 0.
        val tab = context!!.requireIndex("home_buy_car_tab").let {
            if (it < 0 || it > 1) {
                0
            } else {
                it
            }
        }
        selectTab(tab)

        // Forwarded after the tab has been chosen, so each child given by childFragments gets the
        // same home data.
        childFragments.forEach {
            it.onHomeDataLoaded(homeInfo)
        }
    }

    /**
     * Keeps the shown child fragment and the highlighted tab in step.
     */
    private fun selectTab(position: Int) {
        pagerAdapter?.selectTab(position)
        tab_layout.selectTabAt(position)
    }

    override fun onRefresh() {
        childFragments.forEach {
            it.onRefresh()
        }
    }

    override fun onNoData() {
    }

    override fun onCitySelected(cityInfo: CityInfo) {

    }

    //加载更多筛选项
    private val otherFilterTitles = arrayOf(
        "5-10万",
        "10-15万",
        "15-20万",
        "20-30万",
        "紧凑型车",
        "SUV",
        "国六",
        "查看更多",
    )

    //品牌名称及品牌id
    private val brandPairs = arrayOf(
        "奔驰" to "9",
        "宝马" to "7",
        "奥迪" to "1",
        "丰田" to "36",
        "大众" to "25",
    )

    override fun onDestroyView() {
        super.onDestroyView()
        // Lets the next onHomeDataLoaded attach a listener to the new view's tab layout.
        tabListenerAdded = false
    }

    private class HomeFragmentAdapter(fm: FragmentManager) :
        FragmentTabManager(fm) {
        override fun getTabContainerId() = R.id.fl_container

        /**
         * Position 1 shows HomeInnerBuyCarFragment; every other position, including 0, shows
         * HomePickCarFragment inside fl_container.
         */
        override fun createFragment(position: Int): Fragment {
            return when (position) {
                1 -> {
                    HomeInnerBuyCarFragment()
                }
                else -> {
                    HomePickCarFragment()
                }
            }
        }
    }
}
