/*
 * Fetches recommended cars for the car passed in the arguments and shows them under up to two
 * tabs, one for cars at a similar price and one for cars of the same series. After the first show
 * it posts one request, parses two JSON lists into samePriceList and sameSeriesList, then
 * buildTabs sets up the list, adapter, tabs and "see more" click. Selecting a tab copies at most
 * four cars of that list into the adapter and records selectedTab. Both the "see more" handler and
 * the row click read selectedTab to decide which listing or detail source to open.
 */
package com.ralrevel.toc.module.cardetail

import com.privetor.util.FileUtil

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import com.privetor.activity.FilterCarListActivity
import com.privetor.activity.R
import com.privetor.adapter.baseAdapter.RBAdapter
import com.privetor.adapter.holder.ViewHolderHelper
import com.privetor.api.ApiClient
import com.privetor.data.CarBaseInfo
import com.privetor.data.SubscribeInfo
import com.privetor.fragment.BaseFragment
import com.privetor.net.HttpHelper
import com.privetor.util.CommonUtils
import com.privetor.util.JsonUtils
import com.ralrevel.toc.util.StringUtils
import com.ralrevel.toc.callback.TextViewCallback
import com.ralrevel.toc.module.car_deatil.CarDetailActivity
import com.ralrevel.toc.tracking.Tracker
import com.ralrevel.toc.util.asRBAdapter
import com.ralrevel.toc.util.hide
import com.ralrevel.toc.util.loadCircleImage
import com.ralrevel.toc.util.setThrottledClickListener
import com.ralrevel.toc.util.setVisible
import com.ralrevel.toc.util.show
import com.google.gson.JsonObject
import com.google.android.material.tabs.TabLayout
import java.text.MessageFormat
import kotlinx.android.synthetic.main.fragment_car_recommend.*
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.support.v4.startActivity
import org.json.JSONObject

class CarRecommendFragment : BaseFragment(), TabLayout.OnTabSelectedListener {
    /**
     * Null when the argument is missing or not a CarBaseInfo, in which case every request
     * parameter and filter field built from it is null too.
     */
    private val baseInfo by lazy { arguments?.getSerializable("baseInfo") as? CarBaseInfo }

    private var textViewCallback: TextViewCallback? = null
    /**
     * Both lists are replaced wholesale by the request callback, and onTabSelected only reads
     * them.
     */
    private var samePriceList = ArrayList<CarBaseInfo>()
    private var sameSeriesList = ArrayList<CarBaseInfo>()
    /**
     * Shared by onTabSelected, which sets it, and by the "see more" and row click handlers, which
     * read it.
     */
    private var selectedTab = TAB_SAME_PRICE

    companion object {
        const val TAB_SAME_PRICE = 0
        const val TAB_SAME_SERIES = 1
    }

    override fun createContentView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater!!.inflate(R.layout.fragment_car_recommend, container, false)
    }

    override fun onFirstShow() {
        // The recommendation request starts here rather than in createContentView.
        requestRecommendCars()
    }

    private fun requestRecommendCars() {
        // The price is sent as a string, so with no baseInfo it is null rather than "null".
        HttpHelper.newRequest(this)
                .addParam("price", baseInfo?.run { "$price" })
                .addParam("carId", baseInfo?.id)
                .addParam("series", baseInfo?.series_id)
                .addParam("city", baseInfo?.city)
                .addParams(ApiClient.commonParams())
                .setUrl("CarDetail/load_recommend_cars")
                .post(object : HttpHelper.ResultCallback<JsonObject>() {
                    override fun onSuccess(obj: JsonObject?) {
                        // An empty body hides the whole fragment view and nothing else runs.
                        val gson = obj ?: return hide(view)
                        // org.json throws if "success", "price" or "series" is missing, so the
                        // payload must carry all three.
                        val data = JSONObject(gson.toString()).getJSONObject("success")
                        data.getString("price").let { samePriceList = JsonUtils.fromJsonList(it, PriceListTypeToken()) as ArrayList<CarBaseInfo> }
                        data.getString("series").let { sameSeriesList = JsonUtils.fromJsonList(it, SeriesListTypeToken()) as ArrayList<CarBaseInfo> }
                        buildTabs()
                    }

                    override fun onFailed(errorInfo: String?) {
                        hide(view)
                    }
                })
    }

    private fun buildTabs() {
        val tabTitleList = ArrayList<String>().apply {
            if (samePriceList.isNotEmpty()) add("同价位")
            if (sameSeriesList.isNotEmpty()) add("同车系")
        }
        // With both lists empty no tab can be built, so the section is hidden instead.
        if (tabTitleList.isEmpty()) return hide(view)

        // Vertical scrolling is turned off, so the list never scrolls by itself.
        car_sourse_list.layoutManager = object : LinearLayoutManager(context) {
            override fun canScrollVertically() = false
        }

        // The adapter must exist before the tabs are added, because selecting the first tab calls
        // onTabSelected, which pushes data into this adapter.
        car_sourse_list.adapter = RBAdapter<CarBaseInfo>(context)
                .setLayoutId(R.layout.value_to_buy_item)
                .setConverter(::bindViewData)
        show(view)

        tab_layout.run {
            removeAllTabs()
            // The listener is registered before the tabs are added so that selecting the first tab
            // fills the list.
            addOnTabSelectedListener(this@CarRecommendFragment)
            for (index in 0 until tabTitleList.size) {
                newTab().apply {
                    text = tabTitleList[index]
                }.let {
                    // Only index 0 is added as selected, which makes the first available title the
                    // initial tab.
                    addTab(it, index == 0)
                }
            }
        }
        // The cast throws if the fragment is hosted by any other activity.
        textViewCallback = activity as CarDetailActivity
        textViewCallback!!.onTextClick(tv_title)

        see_more.setThrottledClickListener {
            // 查看更多
            val subscribe = SubscribeInfo().apply {
                cityId = baseInfo?.city
                provId = baseInfo?.prov
            }
            val intent = Intent(activity, FilterCarListActivity::class.java)
            intent.putExtra("sort", hashMapOf("vprSort" to "desc"))
            when (selectedTab) {

                TAB_SAME_PRICE -> {
                    Tracker().putParam("来源", "车源详情页查看更多同价位推荐").onEvent("进入同价位推荐列表")

                    // 同价位推荐
                    val price = baseInfo?.price ?: 0.0
                    // For a price of 10.0 the bounds are 9.0 and 11.0, each passed through
                    // formatSize and joined with a hyphen.
                    subscribe.carPrice = "${FileUtil.formatSize((0.9 * price).toFloat())}-${FileUtil.formatSize((price * 1.1).toFloat())}"
                    intent.putExtra("subscribeInfo", subscribe)
                    intent.putExtra("flag", "car_detail_from_same_price_list")
                    intent.putExtra("title", "同价位推荐")
                    startActivity(intent)
                }

                TAB_SAME_SERIES -> {
                    Tracker().putParam("来源", "车源详情页查看更多同车系推荐").onEvent("进入同车系推荐列表")

                    // 同车系推荐
                    subscribe.apply {
                        brandId = baseInfo?.brand_id
                        brandName = baseInfo?.brand_name
                        seriesId = baseInfo?.series_id
                        seriesName = baseInfo?.series_name
                    }
                    intent.putExtra("subscribeInfo", subscribe)
                    intent.putExtra("flag", "car_detail_from_same_series_list")
                    intent.putExtra("title", "同车系推荐")
                    startActivity(intent)
                }

                else -> return@setThrottledClickListener
            }
        }
    }

    private fun bindViewData(helper: ViewHolderHelper, car: CarBaseInfo) {
        helper.setText2(R.id.tv_title, car.title)


        // The eval price block is shown only when its string form is non-empty.
        if (StringUtils.isNotEmpty("${car.eval_price}")) {
            helper.getView<View>(R.id.ll_eval_price).visibility = View.VISIBLE
            helper.setText2(R.id.tv_eval_price, MessageFormat.format("{0}万", FileUtil.formatSize("${car.eval_price}".toFloat())))
        } else {
            helper.getView<View>(R.id.ll_eval_price).visibility = View.GONE
        }

        // The value percentage is shown only at 60 or above, so 59 hides the block and 60 shows
        // "60%".
        if (car.vpr >= 60) {
            helper.getView<View>(R.id.ll_value).visibility = View.VISIBLE
            helper.setText2(R.id.tv_vpr, MessageFormat.format("{0}%", car.vpr))
        } else helper.getView<View>(R.id.ll_value).visibility = View.GONE


        helper.setText2(R.id.tv_info, MessageFormat.format("{0}上牌/{1}万公里/{2}", car.register_date, car.mile_age, car.city_name))
        helper.setText2(R.id.tv_plat, car.source_name)
        helper.setText2(R.id.date, car.update_time)
        helper.setText2(R.id.tv_car_price, MessageFormat.format("{0}万", FileUtil.formatSize(car.price.toFloat())))

        helper.getView<ImageView>(R.id.iv_favorite).run {
            loadCircleImage(car.pic_url)
        }
        helper.itemView.onClick {
            // Tells the detail screen which recommendation tab the car came from, and is read when
            // the row is clicked.
            val judge = if (selectedTab == TAB_SAME_SERIES) "car_detail_from_same_series" else "car_detail_from_same_price"
            startActivity<CarDetailActivity>("id" to car.id, "Judge" to judge)
        }
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {

    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
    }


    override fun onTabSelected(tab: TabLayout.Tab?) {
        if (tab == null) return
        val carList = ArrayList<CarBaseInfo>().apply {
            // Titles are matched against the same literals added in buildTabs; an unmatched title
            // leaves selectedTab unchanged and the list empty.
            when (tab.text) {
                "同价位" -> {
                    selectedTab = TAB_SAME_PRICE
                    addAll(samePriceList)
                }
                "同车系" -> {
                    selectedTab = TAB_SAME_SERIES
                    addAll(sameSeriesList)
                }
            }
        }

        // With 7 cars the "see more" button shows and rows 4 to 6 are cleared, leaving 4. With 4
        // or fewer the button hides and all cars stay.
        see_more.setVisible(carList.size > 4)
        if (carList.size > 4) {
            carList.subList(4, carList.size).clear()
        }

        car_sourse_list.adapter?.asRBAdapter<CarBaseInfo>()?.setData(carList)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
