/*
 * Shows a paged list of new-energy car series that can be narrowed by sort order, price, vehicle
 * level and energy type, plus a brand and range passed in through the intent. Every filter control
 * writes into the shared `params` map and then calls `loadSeries(true)`. That call rebuilds the
 * row of removable filter chips from `params`, fetches the energy types once, and requests the
 * page with the whole map. Tapping a chip clears its key and reloads. `onCreate` must fill
 * `params` and build the popups before the list adapter is attached, because any load reads both.
 */
package com.ralrevel.toc.module.newEnergy

import com.privetor.util.JsonUtils

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.privetor.activity.NoFragmentActivity
import com.privetor.activity.R
import com.privetor.adapter.baseAdapter.SimpleListAdapter
import com.privetor.adapter.holder.ViewHolderHelper
import com.privetor.api.ApiClient
import com.privetor.component.PriceFilterPopup2
import com.privetor.component.TwoInfoDropdown
import com.privetor.component.refresh.interfaces.OnLoadMoreListener
import com.privetor.component.refresh.interfaces.OnRefreshListener
import com.privetor.data.JsonArrayInfo
import com.privetor.data.JsonObjectInfo
import com.privetor.data.TwoInfo
import com.privetor.data.newEnergy.EnergyTypeInfo
import com.privetor.data.newEnergy.NewEnergyListInfo
import com.privetor.net.HttpHelper
import com.privetor.util.CommonUtils
import com.ralrevel.toc.component.GlobalThrottleClickListener
import com.ralrevel.toc.helper2.RequestSigner
import com.ralrevel.toc.helper2.WebLinkHelper
import com.ralrevel.toc.tracking.Tracker
import com.ralrevel.toc.util.hide
import com.ralrevel.toc.util.loadRoundedImage
import com.ralrevel.toc.util.setVisible
import com.ralrevel.toc.util.show
import com.common.crypt.Crypt
import kotlinx.android.synthetic.main.activity_condition_select_car.*
import org.jetbrains.anko.sdk25.coroutines.onClick

class ConditionSelectCarActivity : NoFragmentActivity() {
    /**
     * Holds the query sent with each series request. The whole map is added to the request, so the
     * label keys (`brand_name`, `price_name`, `level_name`, `energy_name`) are sent along with the
     * filter values. `updateTagList` reads those label keys to caption the chips.
     */
    private val params = HashMap<String, String>()
    private var sortPopup: TwoInfoDropdown? = null
    private var pricePicker: PriceFilterPopup2? = null
    private var fuelPopup: SortPopup? = null
    private var levelPopup: SortPopup? = null
    /**
     * The next page to request. A refresh resets it to 1, and it goes up only after a successful
     * response whose list is non-null.
     */
    private var page = 1
    /**
     * True while a series request is in flight, and chip taps are ignored while it is set. It
     * starts true, so taps made before the first response also do nothing.
     */
    private var loading = true
    /**
     * This is the same list the chip `ArrayAdapter` was built with, so `updateTagList` clears and
     * refills it in place and then notifies the adapter.
     */
    private var selectedTags: MutableList<TwoInfo> = ArrayList()
    /**
     * Once this list is non-empty, `loadEnergyTypes` stops fetching.
     */
    private val energyTypes = ArrayList<TwoInfo>()
    /**
     * Stops a second energy-type fetch from starting while one is still pending.
     */
    private var energyTypesLoading = false

    /**
     * The `attach` code is sent as `series_level`. `updateTagList` treats "0" as no filter, so
     * that entry never produces a chip.
     */
    private val levelOptions = listOf(
        TwoInfo("不限", "0"),
        TwoInfo("微型车", "1"),
        TwoInfo("小型车", "2"),
        TwoInfo("紧凑型车", "3"),
        TwoInfo("中型车", "4"),
        TwoInfo("中大型车", "5"),
        TwoInfo("豪华车", "6"),
        TwoInfo("SUV", "7"),
        TwoInfo("MPV", "8"),
        TwoInfo("跑车", "9"),
        TwoInfo("商用车", "10"),
        TwoInfo("面包车", "11")
    )
    /**
     * The `attach` value is sent as `order_by`. `setupSortFilter` pairs "price" with ascending
     * order and every other value with descending order.
     */
    private val sortOptions = listOf(
        TwoInfo("价格最低", "price"),
        TwoInfo("续航最高", "endurance")
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_condition_select_car)

        setupTitleBar("条件选车", R.drawable.left_arrow, 0)
        icon1.onClick { finish() }

        // A missing extra becomes an empty string, which `updateTagList` treats as unset. For
        // example, `selectedMile` "300" gives a chip labelled "300km", and no extra gives no chip.
        params["endurance"] = intent.getStringExtra("selectedMile") ?: ""
        params["brand_id"] = intent.getStringExtra("brand_id") ?: ""
        params["brand_name"] = intent.getStringExtra("brand_name") ?: ""

        setupSortFilter()
        setupPriceFilter()
        setupLevelFilter()
        setupTagList()

        // Pull-to-refresh calls `loadSeries(true)`, which resets to page 1 and replaces the rows.
        // Load-more calls `loadSeries(false)`, which appends the next page.
        rl_list.setAdapter(
            SimpleListAdapter<NewEnergyListInfo.ListsInfo>(this)
                .setLayoutId(R.layout.item_new_energy_series_list)
                .setConverter { holder, item -> bindListData(holder, item) }
        )
            .setRefreshEnabled(true)
            .setNoDataView(ConditionSelectCarNoDataLayout(this))
            .removeFooterView()
            .setRefreshListener(object : OnRefreshListener {
                override fun onRefresh() {
                    loadSeries(true)
                }
            })
            .setLoadMoreListener(object : OnLoadMoreListener {
                override fun LoadMore() {
                    loadSeries(false)
                }
            })
            .reload()
    }

    /**
     * Fills one series row. An empty or null image URL falls back to a plain drawable instead of
     * loading a rounded image.
     */
    private fun bindListData(holder: ViewHolderHelper, item: NewEnergyListInfo.ListsInfo) {
        holder.getView<TextView>(R.id.tv_name).text = item.seriesName
        holder.getView<TextView>(R.id.tv_price).text = item.priceRange
        holder.getView<TextView>(R.id.tv_mile).text = item.fuelAndEndurance
        val imageView = holder.getView<ImageView>(R.id.iv_icon)
        val image = item.image
        if (image.isNullOrEmpty()) {
            imageView.setImageResource(R.drawable.button_6dp_f5f5f5)
        } else {
            imageView.loadRoundedImage(image, 6f)
        }

        // Opens the floor-price web page for this series, passing the series and brand ids and
        // names as extras, and then logs a tracking event with the source list.
        holder.view.setOnClickListener(GlobalThrottleClickListener {
            val intent = Intent().apply {
                putExtra("series", item.seriesId)
                putExtra("series_name", item.seriesName)
                putExtra("brand", item.brandId)
                putExtra("brandName", item.brandName)
            }
            WebLinkHelper.openFloorPriceWebView(this@ConditionSelectCarActivity, intent)
            Tracker().putParam("来源", "新能源-条件选车列表").onEvent("进入本地新车底价车系页")
        })
    }

    /**
     * Each call first tries to fetch energy types, which does nothing once they are loaded or
     * while a fetch is pending. It then rebuilds the chips from the current `params` and finally
     * requests `page` with all filters.
     */
    private fun loadSeries(refresh: Boolean) {
        loadEnergyTypes()
        updateTagList()
        val refreshLayout = rl_list
        if (refresh) {
            page = 1
            // On a refresh the network hint is hidden only when the no-data view is not showing.
            if (!refreshLayout.isNoDataShown()) {
                refreshLayout.hideNetHint()
            }
        }
        loading = true
        // Fields covered by the request signature
        val signParams: MutableMap<String, String?> = HashMap<String, String?>().apply {
            put("app_type", "android"); put("api_request_key", "YOUR_API_REQUEST_KEY"); put("prd_version", "337")
        }
        HttpHelper.newRequest(this)
            .addParams(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
            .addParams(params)
            .addParam("page", page.toString())
            .addParam("api_request_key", "YOUR_API_REQUEST_KEY")
            .addParam("sign", Crypt.getEncryptText(this, RequestSigner.buildSignature(JsonUtils.mapToJson(signParams))))
            .setUrl("green_car/series_list")
            .get(object : HttpHelper.ResultCallback<JsonObjectInfo<NewEnergyListInfo>>() {
                // On a failed result during a refresh, this shows the error state and hides the
                // chips, then toasts the server message or a fixed fallback. On success with a
                // non-null list, `page` advances and the rows are replaced with a scroll to the
                // top on refresh, or appended otherwise. A null list changes nothing.
                fun handleResult(obj: JsonObjectInfo<NewEnergyListInfo>?) {
                    loading = false
                    if (!HttpHelper.isSuccess(obj)) {
                        if (refresh) {
                            refreshLayout.onNetworkError()
                            lv_tag_list.hide()
                        }
                        showToast(obj!!.msg ?: "网络开小差了，请检查网络！")
                        return
                    }
                    val list = obj!!.data.lists
                    if (list != null) {
                        selector.show()
                        lv_tag_list.setVisible(selectedTags.size > 0)
                        page++
                        if (refresh) {
                            refreshLayout.setData(list)
                            refreshLayout.listView.setSelection(0)
                        } else {
                            refreshLayout.appendData(list)
                        }
                    }
                }

                override fun onSuccess(o: JsonObjectInfo<NewEnergyListInfo>?) {
                    handleResult(o)
                }

                // A transport failure shows the error state and hides the chips whether or not
                // this was a refresh.
                override fun onFailed(msg: String?) {
                    super.onFailed(msg)
                    loading = false
                    refreshLayout.onNetworkError()
                    lv_tag_list.hide()
                }
            })
    }

    /**
     * Tapping a chip blanks that chip's `params` key and resets the matching control, then
     * reloads. For example, the level chip sets `series_level` to "" and `tv_level.tag` back to
     * the unrestricted label. The brand and range chips only blank their key.
     */
    private fun setupTagList() {
        lv_tag_list.setAdapter(ArrayAdapter(this, R.layout.select_item, R.id.tv_select, selectedTags))
        lv_tag_list.setOnItemClickListener { _, _, i, _ ->
            if (loading) return@setOnItemClickListener
            val info = selectedTags[i]
            params[info.attach] = ""
            if (info.attach == "price") pricePicker!!.setPrice("")
            when (info.attach) {
                "price" -> pricePicker!!.setPrice("")
                "fuel_type" -> tv_energy.tag = ""
                "series_level" -> tv_level.tag = "不限"
            }
            loadSeries(true)
        }
    }

    /**
     * Rebuilds the chips in a fixed order: brand, price, level, fuel, range. Each chip stores the
     * `params` key it clears, and its caption comes from the matching label key. For example,
     * `price` "0-15" with `price_name` "0-15万" yields a chip "0-15万".
     */
    private fun updateTagList() {
        selectedTags.clear()
        if (!params["brand_id"].isNullOrEmpty()) {
            selectedTags.add(TwoInfo(params["brand_name"], "brand_id"))
        }
        val price = params["price"]
        if (!price.isNullOrEmpty()) {
            selectedTags.add(TwoInfo(params["price_name"], "price"))
        }
        val level = params["series_level"]
        if (!level.isNullOrEmpty() && level != "0") {
            selectedTags.add(TwoInfo(params["level_name"], "series_level"))
        }
        val fuel = params["fuel_type"]
        if (!fuel.isNullOrEmpty()) {
            selectedTags.add(TwoInfo(params["energy_name"], "fuel_type"))
        }
        val endurance = params["endurance"]
        if (!endurance.isNullOrEmpty()) {
            selectedTags.add(TwoInfo("${params["endurance"]}km", "endurance"))
        }
        lv_tag_list.setVisible(selectedTags.size > 0)
        (lv_tag_list.adapter as BaseAdapter).notifyDataSetChanged()
    }

    /**
     * Fetches the energy types at most once per successful non-empty response. The filter popup is
     * created only after they arrive, so `lin_energy` has no click handler until then.
     */
    private fun loadEnergyTypes() {
        if (energyTypes.size > 0 || energyTypesLoading) return
        energyTypesLoading = true

        HttpHelper.newRequest(this)
            .addParams(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
            .setUrl("green_car/energy_types")
            .get(object : HttpHelper.ResultCallback<JsonArrayInfo<EnergyTypeInfo>>() {
                fun handleResult(info: JsonArrayInfo<EnergyTypeInfo>?) {
                    energyTypesLoading = false
                    if (!HttpHelper.isSuccess(info)) {
                        // Sends failures through `onFailed`, which clears the pending flag and
                        // `fuel_type`. Because `energyTypes` stays empty, the next `loadSeries`
                        // retries the fetch.
                        onFailed(info!!.msg)
                        return
                    }
                    val list = info!!.data
                    // An empty response leaves `energyTypes` empty, so every later load fetches
                    // again and the energy filter stays unwired.
                    if (list == null || list.isEmpty()) return
                    for (s in list) {
                        val text = s.text
                        val type = s.type.toString()
                        energyTypes.add(TwoInfo(text, type))
                    }
                    setupEnergyFilter()
                }

                override fun onSuccess(o: JsonArrayInfo<EnergyTypeInfo>?) {
                    handleResult(o)
                }

                override fun onFailed(msg: String?) {
                    super.onFailed(msg)
                    energyTypesLoading = false
                    params["fuel_type"] = ""
                }
            })
    }

    /**
     * Clears any fuel filter, then wires the energy control. A click highlights the label and
     * opens the popup. Picking an entry stores its code and name and reloads, while a null result,
     * such as a dismissal, restores the grey text and down arrow.
     */
    private fun setupEnergyFilter() {
        params["fuel_type"] = ""
        tv_energy.tag = ""
        lin_energy.onClick {
            tv_energy.setTextColor(Color.parseColor("#ff6600"))
            fuelPopup!!.showPopup(tv_energy, lin_energy)
            iv_energy.setImageResource(R.drawable.up_arrow)
        }
        fuelPopup = object : SortPopup(this, energyTypes) {
            override fun onSortSelected(info: TwoInfo?) {
                if (info != null) {
                    params["fuel_type"] = info.attach
                    params["energy_name"] = info.main
                    loadSeries(true)
                } else {
                    tv_energy.setTextColor(Color.parseColor("#666666"))
                    iv_energy.setImageResource(R.drawable.down_arrow_d)
                }
            }
        }
    }

    /**
     * Starts with level "0", which means no level filter. The popup flow is the same as the energy
     * filter, storing the code in `series_level` and the name in `level_name`.
     */
    private fun setupLevelFilter() {
        params["series_level"] = "0"
        tv_level.tag = "不限"
        lin_level.onClick {
            tv_level.setTextColor(Color.parseColor("#ff6600"))
            levelPopup!!.showPopup(tv_level, lin_level)
            iv_level.setImageResource(R.drawable.up_arrow)
        }
        levelPopup = object : SortPopup(this, levelOptions) {
            override fun onSortSelected(info: TwoInfo?) {
                if (info != null) {
                    params["series_level"] = info.attach
                    params["level_name"] = info.main
                    loadSeries(true)
                } else {
                    tv_level.setTextColor(Color.parseColor("#666666"))
                    iv_level.setImageResource(R.drawable.down_arrow_d)
                }
            }
        }
    }

    /**
     * Any `selectedPrice` extra that contains "万" maps to the fixed range "0-15". Any other
     * non-empty value is used as the range itself, with "万" appended to its label. For example,
     * "15-25" gives price "15-25" labelled "15-25万".
     */
    private fun setupPriceFilter() {
        params["price"] = ""
        val selectedPrice = intent.getStringExtra("selectedPrice")
        if (!selectedPrice.isNullOrEmpty()) {
            if (selectedPrice.contains("万")) {
                params["price_name"] = "0-15万"
                params["price"] = "0-15"
            } else {
                params["price_name"] = "${selectedPrice}万"
                params["price"] = selectedPrice
            }
        }
        pricePicker = PriceFilterPopup2(this, object : PriceFilterPopup2.PriceSelectListener {
            // Treats an empty value or "0" as cleared and sends price "". A value with a dash is
            // labelled as a range, and one without a dash as open-ended, so "50" gives price "50"
            // labelled "50万以上". A cleared price keeps the old `price_name`, but no chip appears
            // because `price` is empty.
            override fun onPriceSelected(range: String?) {
                var s: String? = range
                if (CommonUtils.isNotEmpty(s) && s != "0") {
                    if (s!!.contains("-")) {
                        params["price_name"] = "${s}万"
                    } else {
                        params["price_name"] = "${s}万以上"
                    }
                } else {
                    s = ""
                }

                params["price"] = s!!
                loadSeries(true)
            }
        })
        // Seeds the popup with the starting price, then uses the popup itself as the click
        // listener for `lin_price`.
        pricePicker!!.setPrice(params["price"])
        lin_price.setOnClickListener(pricePicker)
    }

    /**
     * Defaults to price ascending. A null selection only turns the arrow back to point down.
     */
    private fun setupSortFilter() {
        params["order_by"] = "price"
        params["order"] = "asc"
        lin_sort.onClick {
            sortPopup!!.showDropdown(tv_sort)
            iv_sort.setImageResource(R.drawable.up_arrow)
        }
        sortPopup = object : TwoInfoDropdown(this, sortOptions) {
            override fun onItemSelected(info: TwoInfo?) {
                if (info != null) {
                    params["order_by"] = info.attach
                    params["order"] = if (info.attach == "price") "asc" else "desc"
                    loadSeries(true)
                } else {
                    iv_sort.setImageResource(R.drawable.down_arrow)
                }
            }
        }
    }
}
