/*
 * Shows a two-column grid of car series ranks with an image, a name, a price line and a reduction,
 * and a "see more" link to the new car list. onViewReady must run first: it installs the adapter,
 * layout manager, spacing and click handler that later calls rely on. onFirstShow requests
 * "home/buy_car" and puts the returned rank list into that adapter. refreshData and onRefresh only
 * trigger that request again while the grid is still empty, so a failed or empty response is
 * retried on the next refresh.
 */
package com.ralrevel.toc.module.home.v2.module.new_car

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.privetor.activity.R
import com.privetor.adapter.baseAdapter.RBAdapter
import com.privetor.adapter.holder.ItemConverter
import com.privetor.adapter.holder.ViewHolderHelper
import com.privetor.api.ApiClient
import com.privetor.component.ItemColorDecoration
import com.privetor.data.CityInfo
import com.privetor.data.JsonObjectInfo
import com.privetor.fragment.BaseFragment
import com.privetor.net.HttpHelper
import com.ralrevel.toc.application.Car300App
import com.ralrevel.toc.component.CantVerticallyScrollGradLayoutManager
import com.ralrevel.toc.data.home_v2.HomeBuyCar
import com.ralrevel.toc.data.home_v2.HomeV2Info
import com.ralrevel.toc.helper2.ImageLoader
import com.ralrevel.toc.helper2.SpanTextBuilder
import com.ralrevel.toc.helper2.WebLinkHelper
import com.ralrevel.toc.module.home.v2.HomeV2AdapterUtils
import com.ralrevel.toc.module.home.v2.HomeV2Callback
import com.ralrevel.toc.module.home.v2.Refreshable
import com.ralrevel.toc.module.newCar.NewCarListActivity
import com.ralrevel.toc.tracking.Tracker
import kotlinx.android.synthetic.main.fragment_home_inner_buy_car.*
import org.jetbrains.anko.dip
import org.jetbrains.anko.support.v4.startActivity

class HomeInnerBuyCarFragment : BaseFragment(), HomeV2Callback, Refreshable {

    override fun refreshData() {
        // Both refresh entry points share this guard; once a response has filled the adapter,
        // later refreshes send no new request.
        if (HomeV2AdapterUtils.hasItems(rv_buy_car)) {
            return
        }
        onFirstShow()
    }

    override fun onRefresh() {
        if (HomeV2AdapterUtils.hasItems(rv_buy_car)) {
            return
        }
        onFirstShow()
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_home_inner_buy_car, container, false)
    }

    override fun onViewReady() {
        rv_buy_car.adapter =
                RBAdapter<Any>(context)
                        .setLayoutId(R.layout.item_home_v2_buy_car_rank)
                        .setConverter(object : ItemConverter<Any> {

                            override fun convert(holder: ViewHolderHelper, item: Any) {
                                // The adapter is only fed randList entries in handleInfo, so this
                                // cast holds; any other item type would throw ClassCastException.
                                bindRank(holder, item as HomeBuyCar.BuyCarRank)
                            }

                            private fun bindRank(holder: ViewHolderHelper, rank: HomeBuyCar.BuyCarRank) {
                                com.ralrevel.toc.helper2.ImageLoader.with(holder.findView<View>(R.id.iv_car_pic)).error(R.drawable.home_normal_tiaoche).placeholder(R.drawable.home_normal_tiaoche).load(rank.seriesImg)
                                holder.setText(R.id.tv_series, rank.seriesName)
                                holder.setText(R.id.tv_price, SpanTextBuilder()
                                        .appendText("底售价: ")
                                        .appendSpan(rank.price + "万", ForegroundColorSpan(0xFFFF6600.toInt())))
                                holder.setText(R.id.tv_reduce_price, "降 ${rank.reducePrice}万")

                                // The listener is set on every bind, so a recycled row opens the
                                // rank it currently shows, not the one it was first bound to.
                                holder.view.setOnClickListener {
                                    Tracker().putParam("来源", "首页购车模块").onEvent("进入新车车系详情页")
                                    val bundle = Intent()
                                    bundle.putExtra("h5_tab", "floorPriceCar")
                                    bundle.putExtra("series", rank.seriesId)
                                    bundle.putExtra("series_name", rank.seriesName)
                                    bundle.putExtra("last_class_name", "HomeFragment")
                                    WebLinkHelper.openFloorPriceWebView(activity, bundle)
                                }
                            }

                        })
        // Throws if the fragment has no context at this point; the second argument 2 sets the
        // column count.
        rv_buy_car.layoutManager = CantVerticallyScrollGradLayoutManager(context!!, 2)

        // Guards against stacking a second spacing decoration if this runs again on the same list.
        if (rv_buy_car.itemDecorationCount == 0) {
            // falls back to the application context when no activity or context is attached
            val ctx: Context? = activity ?: context
            // dip(8) converts 8 dp to pixels with that context's density, e.g. 24 px at density 3.
            rv_buy_car.addItemDecoration(ItemColorDecoration((ctx ?: Car300App.instance).dip(8)))
        }

        fl_more.setOnClickListener {
            Tracker().putParam("来源", "首页购车模块查看更多").onEvent("进入底价新车列表")
            startActivity<NewCarListActivity>()
        }
    }

    override fun onFirstShow() {
        val p = ApiClient.commonParams()

        HttpHelper.newRequest(this)
                .params(p)
                .url("home/buy_car")
                .callback(object : HttpHelper.ResultCallback<JsonObjectInfo<HomeBuyCar>>() {
                    override fun onSuccess(result: JsonObjectInfo<HomeBuyCar>?) {
                        handleInfo(result)
                    }

                    private fun handleInfo(result: JsonObjectInfo<HomeBuyCar>?) {
                        // On a failed or empty result the adapter is left unchanged, so hasItems
                        // stays false and the next refresh requests again.
                        if (!HttpHelper.isSuccess(result)) {
                            return
                        }
                        val rankList = result!!.data?.randList
                        if (rankList == null || rankList.isEmpty()) {
                            return
                        }
                        // Safe cast: if the adapter were replaced by another type, setData is
                        // skipped instead of crashing.
                        val adapter = rv_buy_car.adapter as? RBAdapter<Any>

                        adapter?.setData(rankList)
                    }
                })
    }

    override fun onHomeDataLoaded(homeInfo: HomeV2Info) {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onNoData() {

    }

    /**
     * City changes do not reload this grid; data is only requested through onFirstShow.
     */
    override fun onCitySelected(cityInfo: CityInfo) {

    }

}
