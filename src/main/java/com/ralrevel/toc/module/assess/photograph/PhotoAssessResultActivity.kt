/*
 * Shows a valuation for a car series recognised from a photo, taking the brand, series and model
 * year from the launch intent and the city from saved preferences. The brand, series, province and
 * city go into a shared BaseAssessInfo, which feeds the valuation request and every outgoing
 * screen. loadAssessInfo fetches the data, and showAssessInfo fills the price text, the
 * dealer-price seek bar with its mileage labels, the 4S discount banner and the model list. Year
 * tabs, city changes and page scrolling then update the list, reload the data or restyle the
 * header. The city picker's result triggers a fresh load.
 */
package com.ralrevel.toc.module.assess.photograph

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.Space
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.privetor.activity.BaseActivity
import com.privetor.activity.FilterCarListActivity
import com.privetor.activity.GetAllCityActivity
import com.privetor.activity.NewAssessResultActivity
import com.privetor.activity.R
import com.privetor.activity.SellCarActivity
import com.privetor.adapter.baseAdapter.RBAdapter
import com.privetor.adapter.holder.ItemConverter
import com.privetor.adapter.holder.ViewHolderHelper
import com.privetor.api.ApiClient
import com.privetor.component.ItemColorDecoration
import com.privetor.component.ScrollChangedScrollView
import com.privetor.data.BaseAssessInfo
import com.privetor.data.Data
import com.privetor.data.JsonObjectInfo
import com.privetor.data.SellCarInfo
import com.privetor.data.SubscribeInfo
import com.privetor.data.assess.photograph.PhotoAssessInfo
import com.privetor.data.search.CarIdentifyBean
import com.privetor.net.HttpHelper
import com.privetor.util.AnalyticsTracker
import com.ralrevel.toc.helper2.WebLinkHelper
import com.ralrevel.toc.util.NumberUtils
import com.ralrevel.toc.util.PrefsUtil
import com.ralrevel.toc.util.StringUtils
import com.ralrevel.toc.util.getColor
import com.ralrevel.toc.util.hide
import com.ralrevel.toc.util.makeInvisible
import com.ralrevel.toc.util.show
import com.google.android.material.tabs.TabLayout
import kotlinx.android.synthetic.main.activity_photo_assess_result.*
import org.jetbrains.anko.dip
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

/**
 * 拍照估车
 */
class PhotoAssessResultActivity : BaseActivity(), ScrollChangedScrollView.ScrollListener,
        TabLayout.OnTabSelectedListener {

    /**
     * Request code for the city picker; onActivityResult only acts on results that carry this
     * code.
     */
    private val requestCityCode = 1 //城市选择反馈
    /**
     * Read from the "caiIdentify" extra; when absent, brand and series in assessInfo stay unset
     * and the title is not written.
     */
    private var carIdentify: CarIdentifyBean? = null //车系
    private val defaultCity = "" //默认城市
    private var cityName: String? = null //当前城市
    /**
     * Shared by the request, the row clicks and the buy, sell and city handlers, so each of them
     * reads whatever the others last wrote.
     */
    private val assessInfo = BaseAssessInfo() // 传到整车估值的基础信息
    /**
     * Maps a model-year key to its models; filled on each successful load and read by
     * onTabSelected.
     */
    private var modelList = mapOf<String, List<PhotoAssessInfo.ModelInfo>>()
    /**
     * Year keys in server order; tab positions index into this list, so it must match the order
     * the tabs were added in.
     */
    private var modelYears = listOf<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_photo_assess_result)

        carIdentify = intent.getSerializableExtra("caiIdentify") as CarIdentifyBean?
        //设置车系标题
        carIdentify?.let {
            assessInfo.brand = it.brand_id
            assessInfo.series = it.series_id
            assessInfo.brandName = it.brand_name
            assessInfo.seriesName = it.series_name

            // Prefixes the model year to the series name only when a year is present.
            val obj = if (StringUtils.isNotEmpty(it.model_year)) "${it.model_year}" else ""
            tv_model_title.text = "$obj${it.series_name}"
        }
        cityName = PrefsUtil.getString(this, "HomeLeftTopCityName")
        if (StringUtils.isEmpty(cityName)) cityName = defaultCity
        var cityId = Data.getCityID(cityName)
        // A city name that resolves to no positive id is replaced by defaultCity and looked up
        // again, so city and province always come from the same lookup.
        if (cityId <= 0) {
            cityName = defaultCity
            cityId = Data.getCityID(cityName)
            assessInfo.city = cityId.toString()
        } else {
            assessInfo.city = cityId.toString()
        }
        val provId = Data.getCityProvinceID(cityId)
        assessInfo.prov = provId.toString()

        tv_city.text = cityName
        tv_city.onClick {
            startActivityForResult<GetAllCityActivity>(requestCityCode)
        }
        iv_back.onClick {
            finish()
        }

        //设置新车款式列表
        recycler_view.layoutManager = object : LinearLayoutManager(this) {
            // Turns off the list's own vertical scrolling.
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        recycler_view.addItemDecoration(ItemColorDecoration(dip(0.5f), ContextCompat.getColor(this, R.color.line)))

        recycler_view.adapter = RBAdapter<PhotoAssessInfo.ModelInfo>(this).setLayoutId(R.layout.item_photo_assess_car_model).setConverter(object : ItemConverter<PhotoAssessInfo.ModelInfo> {
            override fun convert(holder: ViewHolderHelper, item: PhotoAssessInfo.ModelInfo) {
                holder.setText2(R.id.tv_model_name, item.model_name)
                holder.setText2(R.id.tv_model_price, "${item.new_car_price}")
                holder.itemView.onClick {
                    // Copies the clicked model's fields into the shared assessInfo on top of the
                    // brand, series and city set earlier, so each click overwrites the previous
                    // model's values before the valuation screen opens.
                    assessInfo.modelName = item.model_name
                    assessInfo.model = item.model_id
                    assessInfo.mile = item.mile_age
                    assessInfo.regDate = item.reg_date
                    assessInfo.maxRegYear = item.max_reg_year
                    assessInfo.minRegYear = item.min_reg_year
                    startActivity<NewAssessResultActivity>("assessInfo" to assessInfo, "from" to "photoAssess")
                }
            }
        })

        scroll_view.setScrollViewListener(this)

        tv_buy_car.onClick {
            // Copies the current brand, series, city and province into a subscription filter for
            // the car list screen.
            val intent = SubscribeInfo()
            intent.brandId = assessInfo.brand
            intent.brandName = assessInfo.brandName
            intent.seriesId = assessInfo.series
            intent.seriesName = assessInfo.seriesName
            intent.cityId = assessInfo.city
            intent.provId = assessInfo.prov
            AnalyticsTracker.reportKeyValueEvent("", "", "")
            AnalyticsTracker.getInstance().trackBrowseTaocheCenter("")
            startActivity<FilterCarListActivity>("subscribeInfo" to intent, "flag" to "photoAssess")
        }
        tv_sell_car.onClick {
            AnalyticsTracker.reportKeyValueEvent("", "", "")
            val intent = SellCarInfo()
            intent.cityName = cityName
            // assessInfo keeps ids as strings; SellCarInfo needs ints, so each one is converted
            // with NumberUtils.toInt.
            intent.cityId = NumberUtils.toInt(assessInfo.city)
            intent.provId = NumberUtils.toInt(assessInfo.prov)
            intent.brandName = assessInfo.brandName
            intent.brandId = NumberUtils.toInt(assessInfo.brand)
            intent.seriesName = assessInfo.seriesName
            intent.seriesId = NumberUtils.toInt(assessInfo.series)
            startActivity<SellCarActivity>("from" to "PhotoAssessResultActivity", "sellCarInfo" to intent)
        }
        net_hint.setBadNetView(R.layout.layout_photo_net_error)
        // The error view's reload button repeats the whole request with the current assessInfo.
        net_hint.setBadReloadClick { loadAssessInfo() }

        loadAssessInfo()
    }

    /**
     * 请求估值信息
     */
    private fun loadAssessInfo() {
        // Uses invisible rather than hide, so the price panel keeps its space while loading; the
        // list is hidden and the page turns gray until a success clears the background.
        makeInvisible(ll_price)
        net_hint.showLoading()
        hide(ll_list)
        scroll_view.setBackgroundColor(ContextCompat.getColor(this, R.color.gray_f5f5f5))
        HttpHelper.newRequest(this).setUrl("car/car_identify_eval")
                .addParam("brand_id", assessInfo.brand)
                .addParam("series_id", assessInfo.series)
                .addParam("prov_id", assessInfo.prov)
                .addParam("city_id", assessInfo.city)
                .addParam("model_year", carIdentify?.model_year ?: "")
                .addParams(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
                .get(object : HttpHelper.ResultCallback<JsonObjectInfo<PhotoAssessInfo>>() {
                    override fun onSuccess(info: JsonObjectInfo<PhotoAssessInfo>?) {
                        // A response that arrives but does not pass HttpHelper.isSuccess is shown
                        // as the same error view as a network failure.
                        if (!HttpHelper.isSuccess(info)) {
                            net_hint.showBadNetView()
                            return
                        }
                        makeInvisible(net_hint)
                        show(ll_price)
                        show(ll_list)
                        ViewCompat.setBackground(scroll_view, null)
                        showAssessInfo(info!!.data)
                    }

                    override fun onFailed(err: String?) {
                        net_hint.showBadNetView()
                    }
                })
    }

    /**
     * 显示估值信息
     */
    @SuppressLint("")
    private fun showAssessInfo(data: PhotoAssessInfo) {
        // The default dealer price range gives the first price text and, through its mile_age,
        // picks the seek bar's starting position.
        val priceInfo = data.price_info
        //市场价
        tv_price.text = priceInfo.default_dealer_price_range.dealer_price_range
        //新车含税价
        tv_new_price.text = "${priceInfo.new_car_price_range}"
        //工商底价
        val prices = priceInfo.dealer_price_list ?: mutableListOf()
        // Detaches the previous listener first, so setting max and progress here cannot fire a
        // callback bound to an earlier response.
        seek_bar.setOnSeekBarChangeListener(null)
        // One step per dealer price; for example, 4 prices give max 3 and positions 0 to 3.
        seek_bar.max = prices.size - 1
        seek_bar.progress = 0
        val maxProgress = seek_bar.max
        // When dealer_price_list is not null, prices is that same list, so this in-place sort also
        // reorders the list the listener reads, and seek positions, labels and prices stay
        // aligned.
        prices.sort()
        ll_indicator.removeAllViewsInLayout()
        // Adds one mileage label per price with a weighted Space between neighbours. For 3 prices
        // this gives label, space, label, space, label, so the equal spaces push the labels to
        // both ends and the middle.
        prices.forEachIndexed { index, dealerPriceInfo ->
            if (dealerPriceInfo.mile_age == priceInfo.default_dealer_price_range.mile_age) {
                // Starts the bar at the entry whose mileage matches the default range's mileage;
                // if none matches, it stays at 0.
                seek_bar.progress = index
            }
            val tv = TextView(this)
            tv.setTextColor(ContextCompat.getColor(this, R.color.gray_666666))
            tv.text = "${dealerPriceInfo.mile_age}"
            tv.textSize = 14f
            val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            ll_indicator.addView(tv, params)
            if (index != maxProgress) {
                val space = Space(this)
                val params = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT)
                params.weight = 1f
                ll_indicator.addView(space, params)
            }
        }
        seek_bar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Ignores any position beyond the list before indexing into it.
                if (progress >= priceInfo.dealer_price_list.size) return
                tv_price.text = priceInfo.dealer_price_list[progress].dealer_price_range
            }
        })

        //显示4s店优惠
        val fourSInfo = data.`get$4s_info`()
        // The banner appears only when the 4S info exists and its show flag equals 1; otherwise
        // its click listener is removed and it is hidden.
        if (fourSInfo != null && fourSInfo.show == 1) {
            show(fl_look_price)
            tv_local_price.text = "本地4S店最高可优惠${fourSInfo.max_price_off}"
            // The click handler is attached only when a recognised series exists, because the
            // floor-price page is opened with its city, brand and series.
            carIdentify?.let {
                fl_look_price.onClick {
                    AnalyticsTracker.reportKeyValueEvent("进入本地新车底价车系页", "", "")
                    val intent = Intent()
                    intent.putExtra("cityName", cityName)
                    intent.putExtra("series", carIdentify!!.series_id)
                    intent.putExtra("brand", carIdentify!!.brand_id)
                    intent.putExtra("brandName", carIdentify!!.brand_name)
                    intent.putExtra("series_name", carIdentify!!.series_name)
                    WebLinkHelper.openFloorPriceWebView(this@PhotoAssessResultActivity, intent)
                }
            }
        } else {
            fl_look_price.setOnClickListener(null)
            hide(fl_look_price)
        }

        //设置款式列表
        modelList = data.model_list ?: emptyMap()
        modelYears = data.model_years ?: emptyList()
        val modelYearCount = modelYears.size
        // Year tabs are built only when the response names no model year and lists at least one
        // year. Otherwise the list is filled straight from the entry keyed by data.model_year, and
        // showAssessInfo returns early if no such entry exists.
        if (StringUtils.isEmpty(data.model_year) && data.model_years != null && modelYearCount > 0) {
            tab_layout.removeAllTabs()
            show(tab_layout)
            tab_layout.addOnTabSelectedListener(this)
            data.model_years.forEachIndexed { index, it ->
                val tab = tab_layout.newTab()
                tab.text = "$it"
                // Selecting the first tab as it is added calls onTabSelected, which fills the list
                // for that year.
                tab_layout.addTab(tab, index == 0)
            }
            // With one year the tab bar is hidden, but the list has already been filled by the
            // first tab's selection.
            if (modelYearCount == 1) {
                hide(tab_layout)
            }
        } else {
            hide(tab_layout)
            (recycler_view.adapter as? RBAdapter<PhotoAssessInfo.ModelInfo>)?.setData(modelList[data.model_year]
                    ?: return)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled picks and results without data are ignored.
        if (resultCode != Activity.RESULT_OK || data == null) return
        when (requestCode) {
            requestCityCode -> {
                val cityName = data.getStringExtra("cityName")
                if (StringUtils.isNotEmpty(cityName)) {
                    this.cityName = cityName
                    tv_city.text = cityName
                    //估值数据请求
                    val cityInfo = Data.getCityAndProvId(cityName)
                    assessInfo.prov = cityInfo.main
                    assessInfo.city = cityInfo.attach
                    loadAssessInfo()
                }
            }
        }
    }

    override fun onScroll(view: ScrollChangedScrollView?, l: Int, t: Int, oldl: Int, oldt: Int) {
        // Maps the scroll offset to a header opacity of 0 to 255 over the distance from the
        // header's bottom to the price block's top margin. For example, with a margin of 400 and a
        // header 100 tall, t = 150 gives 150 / 300 × 255 + 0.55 = 128.05, so alpha is 128.
        val h = t.toFloat() / ((fl_price.layoutParams as ViewGroup.MarginLayoutParams).topMargin - fl_header.height) * 255 + 0.55f
        var alpha = h.toInt()
        if (alpha > 255) alpha = 255
        // At alpha 170 or above the header is mostly white, so the title, back arrow and city
        // switch to dark colours and icons; below it they stay white.
        if (alpha >= 170) {
            tv_title.setTextColor(ContextCompat.getColor(this, R.color.gray_333333))
            iv_back.setImageResource(R.drawable.arrow)
            tv_city.setTextColor(ContextCompat.getColor(this, R.color.gray_333333))
            tv_city.setLeftDrawable(ContextCompat.getDrawable(this, R.drawable.nav_location_black))
        } else {
            tv_title.setTextColor(Color.WHITE)
            iv_back.setImageResource(R.drawable.arrow_white)
            tv_city.setTextColor(Color.WHITE)
            tv_city.setLeftDrawable(ContextCompat.getDrawable(this, R.drawable.nav_location_white))
        }
        fl_header.setBackgroundColor(Color.argb(alpha, 255, 255, 255))
    }

    /**
     * Tab按钮被选中
     */
    override fun onTabSelected(tab: TabLayout.Tab?) {
        // Ignores the selection when no models are loaded or the tab position has no matching
        // year, so the adapter only receives data for a known year.
        tab ?: return
        if (modelList.isEmpty()) return
        if (tab.position >= modelYears.size) return
        val year = modelYears[tab.position]
        val value = modelList[year]
        (recycler_view.adapter as? RBAdapter<PhotoAssessInfo.ModelInfo>)?.setData(value)
    }

    /**
     * Tab按钮被取消选中
     */
    override fun onTabUnselected(tab: TabLayout.Tab?) {
    }

    /**
     * Tab按钮被重新选中
     */
    override fun onTabReselected(tab: TabLayout.Tab?) {
    }
}
