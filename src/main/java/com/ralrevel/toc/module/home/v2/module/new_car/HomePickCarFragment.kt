/*
 * Builds a pick-car card: a flipping line of short texts, up to three complaint-ranking bars with
 * series images, and a "more" button that opens a routed page. onFirstShow requests
 * "home/pick_car"; on success renderCar fills all three parts and marks the fragment as loaded,
 * and on failure the "more" area stays hidden. The loaded flag makes refreshData and onRefresh
 * skip the request once one render has finished. Flipping is tied to the lifecycle: it starts in
 * onStart, stops in onStop, and follows hide and show changes.
 */
package com.ralrevel.toc.module.home.v2.module.new_car

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.privetor.activity.R
import com.privetor.adapter.baseAdapter.SimpleListAdapter
import com.privetor.adapter.holder.ItemConverter
import com.privetor.adapter.holder.ViewHolderHelper
import com.privetor.api.ApiClient
import com.privetor.data.CityInfo
import com.privetor.data.JsonObjectInfo
import com.privetor.fragment.BaseFragment
import com.privetor.net.HttpHelper
import com.ralrevel.toc.component.TextProgressBar
import com.ralrevel.toc.data.home_v2.HomePickCar
import com.ralrevel.toc.data.home_v2.HomeV2Info
import com.ralrevel.toc.helper2.ImageLoader
import com.ralrevel.toc.module.home.v2.HomeV2Callback
import com.ralrevel.toc.module.home.v2.Refreshable
import com.ralrevel.toc.nav.RouteBuilder
import com.ralrevel.toc.tracking.Tracker
import com.ralrevel.toc.util.hide
import com.ralrevel.toc.util.show
import kotlinx.android.synthetic.main.fragment_home_pick_car.*
import org.jetbrains.anko.textColorResource

class HomePickCarFragment : BaseFragment(), HomeV2Callback,Refreshable {

    /**
     * Set only at the end of renderCar, so any failed request leaves it false and allows a retry
     * on refresh.
     */
    private var loaded = false

    override fun refreshData() {
        if (loaded) {
            return
        }
        onFirstShow()
    }

    override fun onRefresh() {
        if (loaded) {
            return
        }
        onFirstShow()
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_home_pick_car, container, false)
    }

    override fun onViewReady() {
        v_filpper.adapter =
                SimpleListAdapter<Any>(context)
                        .setLayoutId(android.R.layout.simple_list_item_1)
                        .setConverter(TextItemConverter)

        // Stays hidden until a successful response renders data, and is hidden again when a
        // request fails.
        fl_more.hide()

    }

    override fun onFirstShow() {
        HttpHelper.newRequest(this)
                .url("home/pick_car")
                .params(ApiClient.commonParams())
                .callback(object : HttpHelper.ResultCallback<JsonObjectInfo<HomePickCar>>() {
                    override fun onSuccess(result: JsonObjectInfo<HomePickCar>?) {
                        handleInfo(result)
                    }

                    private fun handleInfo(result: JsonObjectInfo<HomePickCar>?) {
                        if (!HttpHelper.isSuccess(result)) {
                            return
                        }
                        // Any null returned here reaches renderCar, whose parameter type does not
                        // accept null.
                        val car = result!!.data
                        renderCar(car)
                        fl_more.show()
                    }

                    override fun onFailed(msg: String?) {
                        fl_more.hide()
                    }
                })
    }

    override fun onStart() {
        super.onStart()
        v_filpper.startFlipping()
    }


    override fun onStop() {
        super.onStop()
        v_filpper.stopFlipping()
    }

    /**
     * Keeps the flipper from animating while this fragment is hidden but still started.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            v_filpper.stopFlipping()
        } else {
            v_filpper.startFlipping()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
    private fun renderCar(car: HomePickCar) {
        // filpper
        var rotate = car.rotate
        // A single entry is copied into a mutable list and duplicated, e.g. ["A"] becomes ["A",
        // "A"], so the flipper gets two entries; null, empty or longer lists pass through
        // unchanged and the response's own list is not modified.
        if (rotate != null && rotate.size == 1) {
            rotate = rotate.toMutableList()
            rotate.add(rotate[0])
        }
        (v_filpper.adapter as? SimpleListAdapter<Any>)?.setData(rotate)
        // rank list
        val rankList = car.rankList

        if (rankList != null && rankList.isNotEmpty()) {
            // The scale starts at 100 and rises to the largest complaint count, e.g. counts 40,
            // 250, 90 give 250 while 30 and 20 keep 100, so all bars share one maximum.
            var maxProgress = 100
            rankList.forEach {
                maxProgress = Math.max(it.complainAmount, maxProgress)
            }

            // Only the first three ranks have slots; extra entries are ignored and, with fewer
            // ranks, the remaining slots keep their previous content.
            rankList.forEachIndexed { index, rank ->
                when (index) {
                    0 -> bindRankItem(rank, iv_brand_1, pb_1, maxProgress)
                    1 -> bindRankItem(rank, iv_brand_2, pb_2, maxProgress)
                    2 -> bindRankItem(rank, iv_brand_3, pb_3, maxProgress)
                }
            }
        }
        //moreBt
        car.moreBt?.apply {
            tv_more.text = this.title
            tv_more.setOnClickListener {
                Tracker().putParam("来源", "首页挑车模块查看更多").onEvent("进入投诉排行")
                RouteBuilder.with(context!!)
                        .url(this.url)
                        .open()
            }
        }

        loaded = true
    }

    private fun bindRankItem(rank: HomePickCar.LeseRank, icon: ImageView, pb: TextProgressBar, maxProgress: Int) {
        com.ralrevel.toc.helper2.ImageLoader.with(icon)
                .placeholder(R.drawable.home_normal_tiaoche)
                .error(R.drawable.home_normal_tiaoche)
                .load(rank.seriesImg)
        pb.setLeftText(rank.seriesName)

        pb.setProgressText("${rank.complainAmount}条投诉")
        pb.setMaxProgress(maxProgress)
        pb.updateProgress(rank.complainAmount, true)
        // One listener is shared by the icon and the bar, so tapping either logs the same event
        // and opens the same rank page.
        val click = View.OnClickListener {
            Tracker().putParam("来源", "首页新车投诉条").onEvent("进入本地新车底价车系页")
            openRankPage(context!!, rank)
        }

        icon.setOnClickListener(click)
        pb.setOnClickListener(click)
    }

    /**
     * A single stateless instance styles each row of the built-in one-line layout: one line with
     * an ellipsis at the end, 12 sp text and a gray colour.
     */
    private object TextItemConverter : ItemConverter<Any> {
        override fun convert(holder: ViewHolderHelper, item: Any) {
            // Only the rotate strings are given to this adapter, so every item is a String.
            val text = item as String
            bindText(holder, text)
        }

        private fun bindText(holder: ViewHolderHelper, text: String) {
            val tv = holder.findView<TextView>(android.R.id.text1)
            tv.maxLines=1
            tv.ellipsize= TextUtils.TruncateAt.END
            tv.text = text
            tv.textSize=12f
            tv.textColorResource = R.color.gray_999999

        }

    }

    override fun onNoData() {

    }

    override fun onCitySelected(cityInfo: CityInfo) {

    }

    override fun onHomeDataLoaded(homeInfo: HomeV2Info) {

    }

}
