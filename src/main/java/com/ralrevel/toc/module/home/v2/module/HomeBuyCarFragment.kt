/*
 * Builds the home section for buying cars: a four-column grid of filter labels, a title and
 * subtitle, and either a promoted-dealer panel or a three-column list of recommended cars.
 * onViewReady must run first; it fills the grid from the local filterTitles, creates the grid
 * adapter and hides the subtitle, car group and dealer panel. onHomeDataLoaded then fills these
 * from HomeV2Info. When it has server buttons, they replace the grid items, with a trailing "查看更多"
 * label. The dealer panel and the car list are never shown together. onRefresh, onCitySelected and
 * onNoData do nothing.
 */
package com.ralrevel.toc.module.home.v2.module

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.privetor.activity.R
import com.privetor.adapter.baseAdapter.RBAdapter
import com.privetor.adapter.baseAdapter.RPAdapter
import com.privetor.adapter.holder.PositionedItemConverter
import com.privetor.adapter.holder.ItemConverter
import com.privetor.adapter.holder.ViewHolderHelper
import com.privetor.component.ItemColorDecoration
import com.privetor.data.CityInfo
import com.privetor.data.home.HomeBuyCar
import com.privetor.fragment.BaseFragment
import com.ralrevel.toc.application.Car300App
import com.ralrevel.toc.component.CantVerticallyScrollGradLayoutManager
import com.ralrevel.toc.component.home.ShopRecommendView
import com.ralrevel.toc.data.home_v2.BuyCar
import com.ralrevel.toc.data.home_v2.HomeV2Info
import com.ralrevel.toc.helper2.ImageLoader
import com.ralrevel.toc.module.car_deatil.CarDetailActivity
import com.ralrevel.toc.module.home.v2.HomeV2Callback
import com.ralrevel.toc.nav.RouteBuilder
import com.ralrevel.toc.tracking.Tracker
import com.ralrevel.toc.util.hide
import com.ralrevel.toc.util.show

import kotlinx.android.synthetic.main.fragment_home_buy_car.*

import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textColorResource

class HomeBuyCarFragment : BaseFragment(), HomeV2Callback {

    /**
     * Default grid labels, each mapped to a HomeFilterButton; the last entry is the one that gets
     * the highlight colour and the tracking event.
     */
    private val filterTitles = arrayOf("3万以下", "3-5万", "5-10万", "10-15万", "紧凑型车", "SUV", "奥迪", "大众", "二手车之家", "瓜子二手车", "人人车", "查看更多")

    override fun createContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_home_buy_car, container, false)
    }

    override fun onViewReady() {
        // context!! throws if the fragment is not attached when the view becomes ready.
        rv_filter.setLayoutManager(CantVerticallyScrollGradLayoutManager(context!!, 4))
        val filters = filterTitles.map { HomeBuyCar.HomeFilterButton(it) }
        rv_filter.setAdapter(RBAdapter<HomeBuyCar.HomeFilterButton>(context).setItems(filters).setLayoutId(R.layout.item_home_v2_filter)
            .setConverter(object : ItemConverter<Any> {
                override fun convert(holder: ViewHolderHelper, o: Any) {
                    // Every item is a HomeFilterButton, from the map below or from
                    // bindFilterButtons, so this cast holds for both data sources.
                    bindItem(holder, o as HomeBuyCar.HomeFilterButton)
                }

                private fun bindItem(holder: ViewHolderHelper, button: HomeBuyCar.HomeFilterButton) {
                    val label = holder.view as TextView
                    label.text = button.title
                    // The check compares the shown text, so any button titled "查看更多", including
                    // one from the server, is highlighted and tracked.
                    if (label.text == "查看更多") {
                        label.textColorResource = R.color.yellow_ff6600
                    } else {
                        label.textColorResource = R.color.gray_333333
                    }
                    label.setOnClickListener {
                        if (label.text == "查看更多") {
                            Tracker().putParam("来源", "首页查看更多标签").onEvent("浏览淘车页面")
                        }
                        (context ?: return@setOnClickListener).applyCarFilter(button.filter, emptyMap())
                    }
                }
            }))
        // Keeps a second spacing decoration from being added if this list already has one.
        if (rv_filter.itemDecorationCount <= 0) {
            // 10dp converted to pixels, using the activity, then the context, then the application
            // instance if both are null.
            val width = (activity ?: context ?: Car300App.instance).dip(10)
            rv_filter.addItemDecoration(ItemColorDecoration(width))
        }
        // These stay hidden until onHomeDataLoaded decides what to show.
        tv_sub_title.hide()
        group_car.hide()
        shop_recommend.hide()
        v_car_recommend.setOnClickListener {
            Tracker().putParam("来源", "首页好车推荐").onEvent("浏览淘车页面")
            (context ?: return@setOnClickListener).applyDefaultSort()
        }
    }

    override fun onHomeDataLoaded(homeInfo: HomeV2Info) {
        val data = homeInfo.buyCar
        // Falls back to a fixed title when buyCar or its title is null.
        tv_title.text = data?.title ?: "买二手车"
        tv_sub_title.show()
        // With subTitle and carCount both null, this shows the fixed default text followed by a
        // count of 0.
        tv_sub_title.text = "${data?.subTitle ?: "聚合全网多平台车源"}，${data?.carCount ?: 0}辆在售"
        tv_sub_title.setOnClickListener {
            (context ?: return@setOnClickListener).applyCarFilter()
        }

        // Null or empty buttons leave the grid from onViewReady in place.
        bindFilterButtons(data?.buttons)

        val promoteDealer = homeInfo.promoteDealer
        // The dealer panel is used only when promoteDealer exists and its dealerList has at least
        // one entry.
        if (promoteDealer != null && !promoteDealer.dealerList.isEmpty()) {
            shop_recommend.show()
            group_car.hide()
            shop_recommend.setPromoteDealerInfo(promoteDealer)
            shop_recommend.setShopRecommendListener(object : ShopRecommendView.ShopRecommendListener {
                override fun onInvestClick(path: String) {
                    Tracker().putParam("来源", "首页")
                        .onEvent("进入商家招募页面")
                    // Both listeners log an event with the same source value and then open the
                    // given path.
                    openPath(path)
                }

                override fun onDealerClick(path: String) {
                    Tracker().putParam("来源", "首页")
                        .onEvent("进入商家推广店铺页")
                    openPath(path)
                }
            })
            // Returning here skips bindCarList, so group_car stays hidden while the dealer panel
            // is shown.
            return
        } else {
            shop_recommend.hide()
        }

        // Reached only when there is no usable dealer data.
        bindCarList(data?.recommendCars?.list)
    }

    private fun openPath(path: String) {
        // An empty path is ignored, and no route opens if the fragment has no context.
        if (path.isNullOrEmpty()) {
            return
        }
        context?.let { RouteBuilder.from(it).open(path) }
    }

    override fun onRefresh() {
    }

    override fun onCitySelected(cityInfo: CityInfo) {
    }

    override fun onNoData() {
    }

    /**
     * Replaces the items of the adapter created in onViewReady, so this cast fails if called
     * before it.
     */
    private fun bindFilterButtons(buttons: List<HomeBuyCar.HomeFilterButton>?) {
        if (buttons.isNullOrEmpty()) {
            return
        }
        val list = buttons.toMutableList()
        list.add(HomeBuyCar.HomeFilterButton("查看更多"))
        (rv_filter.adapter as RBAdapter<*>).setData(list)
    }

    private fun bindCarList(list: List<BuyCar.CarInfo>?) {
        // Fewer than three cars hides the whole group; for example, two cars show nothing, while
        // three or more fill the three-column grid.
        if (list == null || list.size < 3) {
            group_car.hide()
        } else {
            group_car.show()
            rv_car.setAdapter(RPAdapter<BuyCar.CarInfo>(context).setItems(list)
                .setLayoutId(R.layout.item_home_v2_car_info).setConverter(object : PositionedItemConverter<Any> {

                    override fun convert(holder: ViewHolderHelper, item: Any, position: Int) {
                        bindItem(holder, item as BuyCar.CarInfo, position)
                    }

                    private fun bindItem(holder: ViewHolderHelper, car: BuyCar.CarInfo, position: Int) {
                        // Position is zero-based, so the first car shows rank 1.
                        holder.setText(R.id.tv_position, "${position + 1}")
                        holder.setText(R.id.tv_series, car.seriesName)
                        // The price is shown as given, with the unit 万 appended.
                        holder.setText(R.id.tv_price, "${car.price}万")
                        // The same drawable serves as placeholder and error image.
                        ImageLoader.load(holder.getView<ImageView>(R.id.iv_car)).placeholder(R.drawable.home_normal_tiaoche).error(R.drawable.home_normal_tiaoche)
                            .url(car.picUrl)

                        // 点击之后
                        holder.view.setOnClickListener {
                            // The car id and a fixed Judge source tag are passed as extras to
                            // CarDetailActivity.
                            val pairs = arrayOf("id" to car.id, "Judge" to "car_detail_from_home_good_car_recommend")
                            // requireActivity throws if the fragment is detached when the car is
                            // tapped.
                            requireActivity().startActivity<CarDetailActivity>(*pairs)
                        }

                    }
                }))
            // The layout manager is set after the adapter, and context!! throws if the fragment is
            // detached.
            rv_car.setLayoutManager(CantVerticallyScrollGradLayoutManager(context!!, 3))
        }
    }

}
