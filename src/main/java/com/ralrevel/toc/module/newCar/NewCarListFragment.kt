/*
 * Shows a paged list of new cars for sale, filtered by the string map `query`, and keeps a row of
 * removable tags in step with that map. Each filter screen (brand selector, city picker, price
 * popup, full filter activity) and each tag tap edits `query`, then calls updateTags. updateTags
 * rebuilds the tags and calls refresh_layout.refresh(), whose listener runs loadList(true) to turn
 * `query` into signed request parameters. On a first-page success, showResults picks a header:
 * series info when a series id is set, a brand ranking when only a brand is set, otherwise none.
 * pageIndex and maxPageId are paging state that every refresh resets, and the city filters live in
 * `query` as JSON arrays of CityInfo that are parsed again wherever they are read.
 */
package com.ralrevel.toc.module.newCar

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.privetor.activity.CarSelectorActivity
import com.privetor.activity.GetAllCityActivity
import com.privetor.activity.NaviActivity
import com.privetor.activity.NewCarPriceActivity
import com.privetor.activity.R
import com.privetor.adapter.baseAdapter.RBAdapter
import com.privetor.adapter.baseAdapter.RPAdapter
import com.privetor.adapter.holder.ViewHolderHelper
import com.privetor.api.ApiClient
import com.privetor.component.CheckView
import com.privetor.component.DrawableTextView
import com.privetor.component.ItemColorDecoration
import com.privetor.data.CityInfo
import com.privetor.data.Constant
import com.privetor.data.Data
import com.privetor.data.DataLoader
import com.privetor.data.JsonObjectInfo
import com.privetor.data.car.CarRankCount
import com.privetor.data.newcar.NewCarCityInfo
import com.privetor.data.newcar.NewCarConfig
import com.privetor.data.newcar.NewCarSaleItem
import com.privetor.data.newcar.SearchNewCarSeriesInfo
import com.privetor.data.vin.TagInfo
import com.privetor.fragment.BaseFragment
import com.privetor.fragment.NewCarFragment
import com.privetor.net.HttpHelper
import com.privetor.util.UiHelper
import com.ralrevel.toc.application.Car300App
import com.ralrevel.toc.helper2.CarRankLoader
import com.ralrevel.toc.helper2.NewCarConfigHelper
import com.ralrevel.toc.helper2.WebLinkHelper
import com.ralrevel.toc.module.webview.SimpleWebViewActivity
import com.ralrevel.toc.tracking.Tracker
import com.ralrevel.toc.util.ToastUtil
import com.ralrevel.toc.util.bindToFragment
import com.ralrevel.toc.util.gson.GsonTypes
import com.ralrevel.toc.util.hide
import com.ralrevel.toc.util.loadImage
import com.ralrevel.toc.util.setThrottledClickListener
import com.ralrevel.toc.util.setVisible
import com.ralrevel.toc.util.show
import com.ralrevel.toc.util.toJson
import com.branerio.library.interfaces.LoadMoreListener
import com.branerio.library.interfaces.RefreshListener
import com.branerio.result.RxKtResult
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.ParameterizedType
import kotlinx.android.synthetic.main.fragment_new_car_list.*
import org.jetbrains.anko.dip
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.support.v4.startActivity

/**
 * Screen state is `query` plus the paging fields; the header views are created lazily and moved
 * between the list header and fl_head depending on whether results exist.
 */
class NewCarListFragment : BaseFragment() {
    /**
     * Assigned by setupTagList, which runs inside onViewReady before loadArguments, so it exists
     * before the first updateTags call reads it.
     */
    lateinit var tagAdapter: RBAdapter<TagInfo>

    /**
     * Set only when a config load returns a non-empty list; updateTags checks isInitialized, so
     * price and colour tags are skipped until these arrive.
     */
    private lateinit var priceList: List<NewCarConfig>
    private lateinit var colorList: List<NewCarConfig>
    /**
     * Keys come from NewCarConfigHelper. Brand and series ids use "0" for none, colour holds
     * comma-separated config values, price holds a "min-max" string, and the two city keys hold
     * JSON arrays of CityInfo.
     */
    var query = hashMapOf<String, String>()
    /**
     * Sent as "page"; each response that carries data increments it, and a refresh sets it back to
     * 1.
     */
    var pageIndex = 1//page = 1 表示第一页
    /**
     * Taken from the first-page response and sent as max_page_id with later pages; a refresh
     * clears it.
     */
    private var maxPageId = ""
    var pageSize = 20

    /**
     * Given to refresh_layout as its empty-list view; updateNoData rebinds its tv_go button before
     * each first-page result is shown.
     */
    private val noDataView by lazy {
        View.inflate(context, R.layout.layout_no_item, null)
    }
    /**
     * Inflated against the recycler view with attachToRoot false, so it gets suitable layout
     * params without being attached; it holds both the rank block and the series block.
     */
    private val headView by lazy {
        layoutInflater.inflate(R.layout.layout_search_new_car_head, refresh_layout.recyclerView, false)
    }
    /**
     * The header is attached when the adapter is first created, and each row is bound through
     * bindSaleItem.
     */
    private val adapter by lazy {
        RBAdapter<NewCarSaleItem.ListInfo>(context).setLayoutId(R.layout.item_new_car).addHeader(headView).setConverter { holder, info ->
            bindSaleItem(holder, info)
        }
    }
    /**
     * Rank block inside headView; loadRankByBrand may move it into fl_head and back.
     */
    private val rankHeadView by lazy { headView.findViewById<ViewGroup>(R.id.layout_rank) }
    /**
     * Set up on first access: adds 5dp item spacing and an adapter whose rows show a 1-based
     * index, so position 0 shows "1".
     */
    private val rankList by lazy {
        rankHeadView.findViewById<RecyclerView>(R.id.rv_car_rank).apply {
            // Needs a non-null context for dip(); it tries the activity, then the fragment
            // context, then the application instance.
            val decorationContext = this@NewCarListFragment.activity ?: this@NewCarListFragment.context
            ?: Car300App.instance
            addItemDecoration(ItemColorDecoration(decorationContext.dip(5f)))
            adapter = RPAdapter<CarRankCount>(this@NewCarListFragment.context).setLayoutId(R.layout.item_search_new_car_rank_layout).setConverter { holder, item, i ->
                holder.setText(R.id.tv_rank_index, "${i.plus(1)}")
                holder.setText(R.id.tv_series_name, item.seriesName)
                holder.setText(R.id.tv_car_count, "${item.count}款车型")
                // Opens the floor-price web view for the tapped series, passing its id as a string
                // and its name as extras.
                holder.itemView.onClick {
                    Tracker().putParam("来源", "搜索结果页车系推荐").onEvent("进入新车车系详情页")
                    val intent = Intent()
                    intent.putExtra("series", item.seriesId.toString())
                    intent.putExtra("series_name", item.seriesName)
                    WebLinkHelper.openFloorPriceWebView(activity, intent)
                }
            }
        }
    }
    /**
     * Remembers the original parent of the rank or series block, whichever is placed first, so
     * either block can be put back into the list header after it has sat in fl_head.
     */
    private var rankHeadParent: ViewParent? = null //控制头部显示位置的parent
    /**
     * Series-info block inside headView; loadSeriesData moves it the same way as the rank block.
     */
    private val seriesHeadView by lazy { headView.findViewById<ViewGroup>(R.id.layout_series) }

    override fun createContentView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater!!.inflate(R.layout.fragment_new_car_list, container, false)
    }

    /**
     * The order matters: filters are wired, configs load and the tag adapter is built, refresh
     * listeners are set, and only then do the arguments trigger the first refresh. Running
     * loadArguments earlier would call updateTags before tagAdapter exists, or call refresh before
     * a listener is attached.
     */
    override fun onViewReady() {
        setupFilters()
        loadConfigs()
        setupRefresh()
        loadArguments()
    }

    /**
     * Clears the checked state of the brand, city and filter views each time the fragment resumes,
     * for example after a picker activity returns.
     */
    override fun onResume() {
        super.onResume()
        cv_brand.setChecked(false)
        cv_city.setChecked(false)
        cv_filter.setChecked(false)
    }

    /**
     * A map passed by another screen replaces the query. applySearchParams ends in updateTags,
     * which also calls refresh_layout.refresh(), so both branches end in the same call.
     */
    private fun loadArguments() {
        arguments?.getSerializable("NewCarSearchMap")?.let {
            //其他页面跳转进来，并且参数不为空
            applySearchParams(it as HashMap<String, String>)
        } ?: let {
            //直接进入新车页面
            refresh_layout.refresh()
        }
    }

    /**
     * Replaces the whole query, so earlier price, colour and city filters are dropped. A non-empty
     * search_title wins, and then only the keyword key is set. Otherwise brand and series are
     * copied with "0"/"" defaults; for example {"brand":"5","brandName":"X"} gives brand id "5"
     * and series id "0".
     */
    fun applySearchParams(searchParam: HashMap<String, String>) {
        query.clear()
        if (searchParam.containsKey("from_home_search")) {
            // Kept so that bindSaleItem can send its extra home-search tracking event.
            query["from_home_search"] = searchParam["from_home_search"] ?: "true"
        }
        val modelName = searchParam["search_title"] ?: ""
        if (modelName.isEmpty()) {
            query[NewCarConfigHelper.brandIdKey] = searchParam["brand"] ?: "0"
            query[NewCarConfigHelper.brandNameKey] = searchParam["brandName"] ?: ""
            query[NewCarConfigHelper.seriesIdKey] = searchParam["series"] ?: "0"
            query[NewCarConfigHelper.seriesNameKey] = searchParam["series_name"] ?: ""
        } else {
            query[NewCarConfigHelper.modelNameKey] = modelName
        }
        // Passes false, so this path rebuilds the tags and refreshes but reports no filter event.
        updateTags(false)
    }

    private fun setupRefresh() {
        refresh_layout.swipeRefreshLayout.setColorSchemeColors(0xFFFF6600.toInt())
        // Pull-to-refresh reloads page one and load-more fetches the next page; both go through
        // loadList.
        refresh_layout.setAdapter(adapter).setNoDataView(noDataView).setFailureLayout(R.layout.layout_topic_bad_network).setRefreshListener(object :
            RefreshListener {
            override fun onRefresh() {
                loadList(true)
            }
        }).setLoadMoreListener(object : LoadMoreListener {
            override fun onLoadMore() {
                loadList(false)
            }
        }).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                when (newState) {
                    RecyclerView.SCROLL_STATE_IDLE -> {
                        // The back-to-top button shows only once scrolling stops with the first
                        // fully visible position above 0, and it hides while dragging or settling.
                        val linearLayoutManager = refresh_layout.recyclerView?.layoutManager as LinearLayoutManager
                        val first = linearLayoutManager.findFirstCompletelyVisibleItemPosition()
                        if (first > 0) {
                            iv_top.show()
                        } else {
                            iv_top.hide()
                        }
                    }
                    RecyclerView.SCROLL_STATE_DRAGGING -> {
                        iv_top.hide()
                    }
                    RecyclerView.SCROLL_STATE_SETTLING -> {
                        iv_top.hide()
                    }
                }
            }
        })
        // Jumps to position 0 without animation; the throttled listener ignores rapid repeat taps.
        iv_top.setThrottledClickListener {
            refresh_layout.recyclerView.scrollToPosition(0)
        }
    }

    /**
     * Binding is skipped when there is no context. A tap sends one tracking event, plus a second
     * one when the query came from home search, and then opens the detail screen with the car's
     * id.
     */
    private fun bindSaleItem(holder: ViewHolderHelper, info: NewCarSaleItem.ListInfo) {
        context?.let {
            NewCarConfigHelper.SaleItemBinder(it).bindItem(holder, info)
        }
        holder.itemView.setThrottledClickListener {
            Tracker().putParam("来源", "底价新车列表").putParam("车型名称", info.modelName).onEvent("进入底价新车详情")
            if (query.containsKey("from_home_search")) {
                Tracker().putParam("来源", "首页搜索进入底价新车结果列表").onEvent("进入底价新车详情")
            }
            context?.let {
                it.startActivity<NewCarSaleDetailActivity>("car_id" to info.carId)
            }
        }
    }

    /**
     * Both loads report through callbacks, and a null or empty result leaves the matching lateinit
     * list unset. setupTagList runs straight after the two calls and does not wait for them.
     */
    private fun loadConfigs() {
        NewCarConfigHelper.loadConfigs(context, NewCarConfigHelper.newCarConfigPriceKey) {
            if (it.isNullOrEmpty()) return@loadConfigs
            priceList = it
        }

        NewCarConfigHelper.loadConfigs(context, NewCarConfigHelper.newCarConfigColorKey) {
            if (it.isNullOrEmpty()) return@loadConfigs
            colorList = it
        }

        setupTagList()
    }

    /**
     * Each tag shows its display value, and tapping it removes that filter through removeTag.
     */
    private fun setupTagList() {
        tagAdapter = RBAdapter<TagInfo>(context).setLayoutId(R.layout.select_item).setConverter { holder, item ->
            holder.setText(R.id.tv_select, item.value)
            holder.itemView.onClick {
                removeTag(item)
            }
        }
        // Tags scroll horizontally in a single row.
        lv_tag_rv.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        lv_tag_rv.adapter = tagAdapter
    }


    private fun setupFilters() {
        // Opens the selector at series level with the no-limit option. The result is used only
        // when it carries a "noLimit" extra.
        cv_brand.setThrottledClickListener {
            context?.let {
                RxKtResult.with(it)
                        .start(Intent(it, CarSelectorActivity::class.java),
                                "enableNoLimit" to true,
                                "category" to "default",
                                "carSelectLevel" to Constant.CAR_SELECT_LEVEL_SERIES)?.subscribe(
                                { intent ->
                                    intent.getStringExtra("noLimit")?.let {
                                        val brandName: String
                                        var brandId = intent.getIntExtra("brandId", 0)
                                        var seriesId: Int
                                        val seriesName: String
                                        // A brand id of zero or less clears all four brand and
                                        // series entries, and a series id of zero or less keeps
                                        // the brand but resets the series to "0"/"". For example,
                                        // brandId 12 with seriesId 0 stores brand "12" and series
                                        // "0".
                                        if (brandId > 0) {
                                            brandName = intent.getStringExtra("brandName") ?: ""
                                            seriesId = intent.getIntExtra("seriesId", 0)
                                            if (seriesId > 0) {
                                                seriesName = intent.getStringExtra("series_name")!!
                                            } else {
                                                seriesId = 0
                                                seriesName = ""
                                            }
                                        } else {
                                            brandId = 0
                                            brandName = ""
                                            seriesId = 0
                                            seriesName = ""
                                        }
                                        // Ids are stored as strings because updateTags and
                                        // loadList read every query value as a string and call
                                        // toInt() on the ids.
                                        query[NewCarConfigHelper.brandIdKey] = brandId.toString()
                                        query[NewCarConfigHelper.brandNameKey] = brandName
                                        query[NewCarConfigHelper.seriesIdKey] = seriesId.toString()
                                        query[NewCarConfigHelper.seriesNameKey] = seriesName
                                        //品牌清除搜索词
                                        query.remove(NewCarConfigHelper.modelNameKey)
                                        updateTags(false)
                                        Tracker().putParam("品牌车系", "品牌:$brandName 车系:$seriesName").onEvent("底价新车页品牌筛选")
                                    }
                                },
                                { it.printStackTrace() })?.bindToFragment(this@NewCarListFragment)
            }
        }

        // Takes a city name back from the picker. An unknown name removes the saleable-area
        // filter, and a known one replaces it with a one-element JSON array, so any earlier
        // multi-city selection is dropped.
        cv_city.setThrottledClickListener {
            context?.let {
                RxKtResult.with(it)
                        .start(Intent(it, GetAllCityActivity::class.java), "getOnlyNation" to true)?.subscribe(
                                {
                                    it.getStringExtra("cityName")?.let { cityName ->
                                        Tracker().putParam("区域选择", cityName).onEvent("底价新车页可售区域筛选")
                                        val cityInfo = Data.getCityInfo(cityName)
                                        if (cityInfo == null) {
                                            query.remove(NewCarConfigHelper.saleableAreaKey)
                                            updateTags(false)
                                            return@let
                                        }
                                        val citys = arrayListOf(cityInfo)
                                        query[NewCarConfigHelper.saleableAreaKey] = citys.toJson() ?: ""
                                        updateTags(false)
                                    }
                                },
                                { it.printStackTrace() })?.bindToFragment(this@NewCarListFragment)
            }
        }
        //筛选-起售价
        cv_price.setOnCheckChangedListener(object : CheckView.OnCheckChangedListener {
            override fun onCheckChanged(isChecked: Boolean) {
                // Price configs are reloaded on every check change. An empty result shows a toast
                // even when the view is being unchecked, and the popup opens only when the view
                // becomes checked.
                NewCarConfigHelper.loadConfigs(context, NewCarConfigHelper.newCarConfigPriceKey) {
                    if (it.isNullOrEmpty()) {
                        ToastUtil.showToast(this@NewCarListFragment, "获取价格失败")
                        return@loadConfigs
                    }
                    if (!isChecked) return@loadConfigs
                    // Finds the current selection by matching the stored price value against the
                    // config values; no match leaves the list empty.
                    val selectPrices = arrayListOf(query[NewCarConfigHelper.priceKey] ?: "")
                    val priceConfigs = ArrayList(selectConfigs(it, selectPrices))

                    //"-1"表示自定义价格
                    if (!query[NewCarConfigHelper.priceCustomKey].isNullOrBlank() && query[NewCarConfigHelper.priceCustomKey] == "-1") {
                        // A custom-price marker of "-1" with a stored price means the stored range
                        // did not come from the config list, so a config is rebuilt from the
                        // stored name and value and used as the preselected entry.
                        if (!query[NewCarConfigHelper.priceKey].isNullOrBlank()) {
                            priceConfigs.clear()
                            priceConfigs.add(NewCarConfig(query[NewCarConfigHelper.priceCustomKey], query[NewCarConfigHelper.priceKey]))
                        }
                    }
                    // With no match, the popup preselects a default entry whose value is "0".
                    val popupWindow = NewCarConfigHelper.createPricePopup(
                            context, if (priceConfigs.isEmpty()) NewCarConfig("不限", "0") else priceConfigs[0], it, {
                        // Dismissing the popup only unchecks the view and leaves the query
                        // unchanged.
                        cv_price.setChecked(false)
                    }, {
                        // The chosen config's value goes to the price key and its name to the
                        // custom key; this is how a "-1" name later marks a custom range.
                        cv_price.setChecked(false)
                        query[NewCarConfigHelper.priceKey] = it.value
                        query[NewCarConfigHelper.priceCustomKey] = it.name
                        updateTags(false)
                        Tracker().putParam("价格区间", it.value).onEvent("底价新车页价格筛选")
                    })
                    // Anchors the popup under v_line.
                    UiHelper.showPopupBelow(popupWindow, v_line)
                }
            }
        })
        //筛选-筛选
        cv_filter.setThrottledClickListener {
            // Current values are read with the same defaults the filter screen expects: "0" for
            // ids, price, custom price and colour, and "" for names and cities.
            val sbrandId = query[NewCarConfigHelper.brandIdKey] ?: "0"
            val sbrandName = query[NewCarConfigHelper.brandNameKey] ?: ""
            val sseriesId = query[NewCarConfigHelper.seriesIdKey] ?: "0"
            val sseriesName = query[NewCarConfigHelper.seriesNameKey] ?: ""
            val locations = query[NewCarConfigHelper.locationsKey] ?: ""
            val saleableArea = query[NewCarConfigHelper.saleableAreaKey] ?: ""
            val price = query[NewCarConfigHelper.priceKey] ?: "0"
            val priceCustom = query[NewCarConfigHelper.priceCustomKey]
                    ?: "0"
            val color = query[NewCarConfigHelper.colorKey] ?: "0"


            context?.let {
                RxKtResult.with(it)
                        .start(Intent(it, NewCarFilterActivity::class.java),
                                NewCarConfigHelper.brandIdKey to sbrandId,
                                NewCarConfigHelper.brandNameKey to sbrandName,
                                NewCarConfigHelper.seriesIdKey to sseriesId,
                                NewCarConfigHelper.seriesNameKey to sseriesName,
                                NewCarConfigHelper.locationsKey to locations,
                                NewCarConfigHelper.saleableAreaKey to saleableArea,
                                NewCarConfigHelper.priceKey to price,
                                NewCarConfigHelper.priceCustomKey to priceCustom,
                                NewCarConfigHelper.colorKey to color)?.subscribe(
                                {
                                    // The result overwrites all nine keys with defaults, so a key
                                    // the filter screen leaves out is reset rather than kept.
                                    query[NewCarConfigHelper.brandIdKey] = it.getStringExtra(NewCarConfigHelper.brandIdKey)
                                            ?: "0"
                                    query[NewCarConfigHelper.brandNameKey] = it.getStringExtra(NewCarConfigHelper.brandNameKey)
                                            ?: ""
                                    query[NewCarConfigHelper.seriesIdKey] = it.getStringExtra(NewCarConfigHelper.seriesIdKey)
                                            ?: "0"
                                    query[NewCarConfigHelper.seriesNameKey] = it.getStringExtra(NewCarConfigHelper.seriesNameKey)
                                            ?: ""
                                    query[NewCarConfigHelper.locationsKey] = it.getStringExtra(NewCarConfigHelper.locationsKey)
                                            ?: ""
                                    query[NewCarConfigHelper.saleableAreaKey] = it.getStringExtra(NewCarConfigHelper.saleableAreaKey)
                                            ?: ""
                                    query[NewCarConfigHelper.priceKey] = it.getStringExtra(NewCarConfigHelper.priceKey)
                                            ?: "0"
                                    query[NewCarConfigHelper.colorKey] = it.getStringExtra(NewCarConfigHelper.colorKey)
                                            ?: "0"
                                    query[NewCarConfigHelper.priceCustomKey] = it.getStringExtra(NewCarConfigHelper.priceCustomKey)
                                            ?: "0"
                                    // Choosing a brand drops any search keyword, matching what the
                                    // brand selector does.
                                    if (query[NewCarConfigHelper.brandIdKey] != "0") {
                                        //品牌清除关键词
                                        query.remove(NewCarConfigHelper.modelNameKey)
                                    }
                                    // This is the only call that passes true, so only
                                    // filter-screen results are reported through reportFilters.
                                    updateTags(true)
                                },
                                { it.printStackTrace() })?.bindToFragment(this@NewCarListFragment)
            }
        }

    }

    /**
     * Indexes configs by value, with a later duplicate value overwriting an earlier one. The
     * result follows the order of selectValues and drops unknown values; for example, values
     * ["1","2"] with selectValues ["2","9"] return only the "2" config.
     */
    private fun selectConfigs(it: List<NewCarConfig>, selectValues: List<String>): List<NewCarConfig> {
        val configMap = hashMapOf<String, NewCarConfig>()
        it.forEach {
            configMap[it.value] = it
        }
        return selectValues.mapNotNull { configMap[it] }
    }


    /**
     * Every check runs in turn rather than as else-if branches. Removing a brand also removes its
     * series, and removing a price also clears the custom-price marker. The method always finishes
     * with updateTags(false).
     */
    private fun removeTag(info: TagInfo) {
        if (info.type == NewCarConfigHelper.modelNameKey) {
            query.remove(NewCarConfigHelper.modelNameKey)
        }
        if (info.type == NewCarConfigHelper.brandNameKey) {
            query.remove(NewCarConfigHelper.brandIdKey)
            query.remove(NewCarConfigHelper.brandNameKey)
            query.remove(NewCarConfigHelper.seriesIdKey)
            query.remove(NewCarConfigHelper.seriesNameKey)
        }
        if (info.type == NewCarConfigHelper.seriesNameKey) {
            query.remove(NewCarConfigHelper.seriesIdKey)
            query.remove(NewCarConfigHelper.seriesNameKey)
        }
        //价格
        if (info.type == NewCarConfigHelper.priceKey) {
            query.remove(NewCarConfigHelper.priceKey)
            query.remove(NewCarConfigHelper.priceCustomKey)
        }
        //颜色
        if (info.type!!.contains(NewCarConfigHelper.colorKey)) {
            // Colour tag types have the form key#value#name, built in updateTags.
            val selectColors = query[NewCarConfigHelper.colorKey]!!.split(",")
            val selectConfigs = selectConfigs(colorList, selectColors) as ArrayList<NewCarConfig>
            // Splitting on "#" gives [key, value, name]. The config is rebuilt with the name at
            // index 2 and the value at index 1, so remove() matches it by NewCarConfig equality;
            // for a tag "k#3#Red" the config with value "3" is removed.
            val infoValues = info.type.split("#".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            selectConfigs.remove(NewCarConfig(infoValues[2], infoValues[1]))
            if (selectConfigs.isEmpty()) {
                query.remove(NewCarConfigHelper.colorKey)
            } else {
                // Remaining colour values are joined back with commas, the same format that
                // updateTags and loadList read.
                query[NewCarConfigHelper.colorKey] = selectConfigs.map { it.value }.reduce { acc, s -> "$acc,$s" }
            }
        }
        //车辆所在地
        removeLocationTag(info.type, NewCarConfigHelper.locationsKey)
        //可售区域
        removeLocationTag(info.type, NewCarConfigHelper.saleableAreaKey)
        updateTags(false)
    }

    /**
     * Tag types look like key#provinceId#cityId, and only tags whose type contains this key are
     * handled.
     */
    private fun removeLocationTag(infoType: String, key: String) {
        if (infoType.contains(key)) {
            query[key]?.let {
                val listType = object : TypeToken<ArrayList<CityInfo>>() {}.type
                // Resolves a concrete list type from the TypeToken with the GsonTypes helpers
                // before Gson parses the stored JSON; the same steps are repeated in the other
                // city helpers.
                val cityListType = if (listType is ParameterizedType && GsonTypes.isWildcard(listType)) listType.rawType else GsonTypes.removeTypeWildcards(listType)
                Gson().fromJson<ArrayList<CityInfo>>(it, cityListType)
            }?.let { cities ->
                val cityInfoValues = infoType.split("#".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                // Removes only the first entry whose city id matches index 2 and whose province id
                // matches index 1; for example, a tag "k#11#0" removes the province-wide entry for
                // province 11.
                for (i in 0 until cities.size) {
                    val cityInfo = cities[i]
                    if (cityInfo.id == cityInfoValues[2].toInt() && cityInfo.provinceId == cityInfoValues[1].toInt()) {
                        cities.removeAt(i)
                        break
                    }
                }
                // Removes the key when the list ends up empty, so no empty JSON array is stored.
                if (cities.isEmpty()) {
                    query.remove(key)
                } else {
                    query[key] = cities.toJson() ?: ""
                }
            }
        }
    }

    /**
     * Rebuilds all tags from query in a fixed order: keyword, brand, series, price, colours,
     * locations, saleable area. It then scrolls to the top and calls refresh_layout.refresh(). Filters
     * are reported only when refresh is true, which happens only after the filter screen returns.
     */
    private fun updateTags(refresh: Boolean) {
        // Brand and series tags need numeric ids, because toInt() is called on the stored strings
        // and a missing id counts as "0".
        val tags = arrayListOf<TagInfo>()
        if (!query[NewCarConfigHelper.modelNameKey].isNullOrBlank()) {
            tags.add(TagInfo(NewCarConfigHelper.modelNameKey, query[NewCarConfigHelper.modelNameKey]))
        }
        val brandId = query[NewCarConfigHelper.brandIdKey] ?: "0"
        if (brandId.toInt() > 0) {
            tags.add(TagInfo(NewCarConfigHelper.brandNameKey, query[NewCarConfigHelper.brandNameKey]))
        }
        val seriesId = query[NewCarConfigHelper.seriesIdKey] ?: "0"
        if (seriesId.toInt() > 0) {
            tags.add(TagInfo(NewCarConfigHelper.seriesNameKey, query[NewCarConfigHelper.seriesNameKey]))
        }
        if (::priceList.isInitialized) {
            if (!query[NewCarConfigHelper.priceKey].isNullOrBlank() && query[NewCarConfigHelper.priceKey] != "0") {
                if (priceList.isNotEmpty()) {
                    // Price is split on "-". A blank upper part makes a "from N up" label, a lower
                    // part of "0" makes an "up to N" label, and anything else shows the range; for
                    // example, "10-" → 10万以上, "0-15" → 15万以下, and "10-15" → 10-15万. A value
                    // without "-" produces no tag.
                    val split = query[NewCarConfigHelper.priceKey]!!.split("-")
                    if (split.size >= 2) {
                        if (split[1].isBlank()) {
                            tags.add(TagInfo(NewCarConfigHelper.priceKey, split[0] + "万以上"))
                        } else {
                            if (split[0] == "0") {
                                tags.add(TagInfo(NewCarConfigHelper.priceKey, split[1] + "万以下"))
                            } else {
                                tags.add(TagInfo(NewCarConfigHelper.priceKey, split[0] + "-" + split[1] + "万"))
                            }
                        }
                    }
                }
            }
        }
        // Collects the selected colour names, comma-separated, only for reportFilters; each colour
        // also gets its own tag of type key#value#name.
        var colors = ""
        if (::colorList.isInitialized) {
            if (!query[NewCarConfigHelper.colorKey].isNullOrBlank() && query[NewCarConfigHelper.colorKey] != "0") {
                if (colorList.isNotEmpty()) {
                    val selectColors = query[NewCarConfigHelper.colorKey]!!.split(",")
                    val selectConfigs = selectConfigs(colorList, selectColors)
                    for (c in selectConfigs) {
                        colors += c.name + ","
                    }
                    if (colors.isNotEmpty()) {
                        colors = colors.substring(0, colors.length - 1)
                    }
                    for (c in selectConfigs) {
                        tags.add(TagInfo("${NewCarConfigHelper.colorKey}#${c.value}#${c.name}", "外观${c.name}"))
                    }
                }
            }
        }
        //车在哪里
        addCityTags(tags, NewCarConfigHelper.locationsKey)
        //可售区域
        addCityTags(tags, NewCarConfigHelper.saleableAreaKey)

        // The tag row is shown only when at least one tag exists. Scrolling to the top before
        // refresh() keeps the reloaded page one in view.
        lv_tag_rv.setVisible(!tags.isEmpty())
        tagAdapter.setData(tags)
        refresh_layout.recyclerView.scrollToPosition(0)
        refresh_layout.refresh()

        if (refresh) {
            //埋点上报
            reportFilters(tags, colors)
        }

    }

    /**
     * Only brand, series, price and keyword tags are read from the list, while colours and cities
     * come from separate strings. Each segment ends with a full-width semicolon, and substring
     * removes the last one before the event is sent.
     */
    private fun reportFilters(tags: ArrayList<TagInfo>, colors: String) {
        if (tags.isEmpty()) return
        val sb = StringBuilder()
        tags.forEach {
            when (it.type) {
                NewCarConfigHelper.brandNameKey -> {
                    sb.append("品牌：${it.value}；")
                }
                NewCarConfigHelper.seriesNameKey -> {
                    sb.append("车系：${it.value}；")
                }
                NewCarConfigHelper.priceKey -> {
                    sb.append("价格：${it.value}；")
                }
                NewCarConfigHelper.modelNameKey -> {
                    sb.append("模糊搜索词：${it.value}；")
                }
            }
        }
        if (colors.isNotEmpty()) {
            sb.append("外观颜色：$colors；")
        }
        val locations = joinCityNames(NewCarConfigHelper.locationsKey)
        if (locations.isNotEmpty()) {
            sb.append("车辆所在地：$locations；")
        }
        val saleableArea = joinCityNames(NewCarConfigHelper.saleableAreaKey)
        if (saleableArea.isNotEmpty()) {
            sb.append("可售区域：$saleableArea；")
        }
        if (sb.isEmpty()) return
        val param = sb.substring(0, sb.length - 1)
        Tracker().putParam("筛选条件", param).onEvent("底价新车页高级筛选")
    }

    /**
     * Entries with both ids at 0 are skipped, and a city id of 0 means a whole province, so the
     * province name is used. For example, [{id 0, prov 11}, {id 5, prov 11}] gives
     * "provinceName,cityName" once the trailing comma is removed.
     */
    private fun joinCityNames(key: String): String {
        val saleable = query[key]
        if (saleable.isNullOrBlank()) return ""

        var names = ""
        val listType = object : TypeToken<ArrayList<CityInfo>>() {}.type
        val cityListType = if (listType is ParameterizedType && GsonTypes.isWildcard(listType)) listType.rawType else GsonTypes.removeTypeWildcards(listType)
        Gson().fromJson<ArrayList<CityInfo>>(saleable, cityListType).forEach { city ->
            if (city.id == 0 && city.provinceId == 0) return@forEach
            // A city id of 0 stands for the whole province, so the province name is looked up
            // instead of a city name.
            val name = if (city.id == 0) {//不限城市
                Data.getProvinceName(city.provinceId)
            } else {
                Data.getCityName(city.id)
            }
            names += "$name,"
        }
        if (names.isNotEmpty()) {
            names = names.substring(0, names.length - 1)
        }
        return names
    }

    /**
     * Uses the same naming rules as joinCityNames, but makes one tag per entry. The tag type
     * key#provinceId#cityId is the format removeLocationTag splits, and the label prefix depends
     * on which key is passed.
     */
    private fun addCityTags(tags: ArrayList<TagInfo>, key: String) {
        val saleable = query[key]
        if (saleable.isNullOrBlank()) return
        val listType = object : TypeToken<ArrayList<CityInfo>>() {}.type
        val cityListType = if (listType is ParameterizedType && GsonTypes.isWildcard(listType)) listType.rawType else GsonTypes.removeTypeWildcards(listType)
        Gson().fromJson<ArrayList<CityInfo>>(saleable, cityListType).forEach { city ->
            if (city.id == 0 && city.provinceId == 0) return@forEach
            val name = if (city.id == 0) {
                val pName = Data.getProvinceName(city.provinceId)
                pName
            } else {
                val cName = Data.getCityName(city.id)
                cName
            }
            if (key == NewCarConfigHelper.saleableAreaKey) {
                tags.add(TagInfo("${key}#${city.provinceId}#${city.id}", "可售${name!!}"))
            } else if (key == NewCarConfigHelper.locationsKey) {
                tags.add(TagInfo("${key}#${city.provinceId}#${city.id}", "车在${name!!}"))
            }
        }
    }

    /**
     * Converts the stored CityInfo list into NewCarCityInfo(id, provinceId) JSON for the request.
     * Unlike the tag helpers, it keeps entries whose ids are both 0, and a missing or blank value
     * gives "".
     */
    private fun buildCityParam(key: String): String {
        val arrayList = arrayListOf<NewCarCityInfo>()
        query[key]?.let { paramCities ->
            if (paramCities.isNotBlank()) {
                val listType = object : TypeToken<ArrayList<CityInfo>>() {}.type
                val cityListType = if (listType is ParameterizedType && GsonTypes.isWildcard(listType)) listType.rawType else GsonTypes.removeTypeWildcards(listType)
                Gson().fromJson<ArrayList<CityInfo>>(paramCities, cityListType).forEach {
                    arrayList.add(NewCarCityInfo(it.id, it.provinceId))
                }
                return arrayList.toJson() ?: ""
            }
        }
        return ""
    }

    //刷新底价新车列表
    fun loadList(refresh: Boolean) {
        // A refresh resets paging so the first request asks for page 1 with no max_page_id.
        if (refresh) {
            pageIndex = 1
            maxPageId = ""
        }
        val brandId = query[NewCarConfigHelper.brandIdKey] ?: "0"
        val seriesId = query[NewCarConfigHelper.seriesIdKey] ?: "0"
        //车所在地
        val locations = buildCityParam(NewCarConfigHelper.locationsKey)
        //可售区域
        val saleableArea = buildCityParam(NewCarConfigHelper.saleableAreaKey)
        //价格
        val price = query[NewCarConfigHelper.priceKey] ?: ""
        //外观颜色
        val color = query[NewCarConfigHelper.colorKey] ?: ""
        //搜索词
        val modelName = query[NewCarConfigHelper.modelNameKey] ?: ""

        // Missing brand and series become "0", and the other filters become "", which
        // isEmptyFilter treats as unset.
        val params = hashMapOf(
                "page" to pageIndex.toString(),
                "brand_id" to brandId,
                "series_id" to seriesId,
                "locations" to locations,
                "saleable_area" to saleableArea,
                "price" to price,
                "color" to color,
                "search_title" to modelName)
        // The signature covers only these eight entries; max_page_id, sign and the common params
        // are added afterwards.
        val sign = HttpHelper.signParams(context, params)
        params["max_page_id"] = maxPageId
        HttpHelper.newRequest(this).params(params).param("sign", sign).params(ApiClient.commonParams()).url("new_car/list").get(
                object : HttpHelper.ResultCallback<JsonObjectInfo<NewCarSaleItem>>() {

                    // Success responses with a bad status, no data or no list also end up here.
                    // On a refresh the header is cleared so stale series or rank info is not left
                    // over.
                    override fun onFailed(msg: String?) {
                        // A failure on page one also clears the header through showEmptyState,
                        // while a failed load-more keeps the current header.
                        ToastUtil.showToast(this@NewCarListFragment, msg)
                        refresh_layout.noDataView.hide()
                        if (refresh) showEmptyState()
                        refresh_layout.onLoadFailed()

                    }

                    override fun onSuccess(t: JsonObjectInfo<NewCarSaleItem>?) {
                        // A bad status, a missing data object and a missing list all go to
                        // onFailed with the server message.
                        val success = HttpHelper.isSuccess(t)
                        if (!success) {
                            onFailed(t?.msg)
                            return
                        }
                        val data = t?.data ?: let {
                            onFailed(t?.msg)
                            return
                        }
                        // Incremented as soon as data is present, before the list is checked.
                        pageIndex++
                        val list = data.list ?: let {
                            onFailed(t?.msg)
                            return
                        }
                        // On page one, maxPageId is saved and the empty-view button is set before
                        // setData, so an empty result shows the right action; showResults then
                        // picks the header. Later pages are only appended.
                        if (refresh) {
                            maxPageId = data.maxPageId ?: ""
                            updateNoData()
                            refresh_layout.setData(list)
                            showResults(params, list)
                            refresh_layout.failureView.hide()
                        } else {
                            refresh_layout.appendData(list)
                        }
                    }
                })


    }

    /**
     * 只选择了品牌或车系时，显示车系信息或品牌排行头部
     */
    private fun showResults(params: HashMap<String, String>, list: List<NewCarSaleItem.ListInfo>) {
        // Headers are only shown when the request had no keyword, city, price or colour filter;
        // otherwise the header is cleared.
        if (!isEmptyFilter(params)) {
            showEmptyState()
            return
        }

        // Puts the header back if an earlier empty state removed it, and notifies the new last
        // header position.
        val headers = adapter.headers
        if (!headers.contains(headView)) {
            adapter.addHeader(headView)
            adapter.notifyItemInserted(headers.size - 1)
        }

        /**
         * 有车系，显示车系信息
         */
        val brandId = params["brand_id"] ?: "0"
        val seriesId = params["series_id"] ?: "0"
        // A series takes priority over a brand: series info is loaded when a series id is set, and
        // the brand ranking only when there is no series.
        if (seriesId != "0") {
            loadSeriesData(seriesId, list)
            return
        }

        /**
         * 无车系有品牌，显示排行
         */
        if (brandId != "0") {
            loadRankByBrand(brandId, list)
            return
        }

        showEmptyState()


    }

    /**
     * Hides both blocks, detaches the header from the adapter and empties fl_head, so nothing from
     * a previous search stays on screen.
     */
    private fun showEmptyState() {
        rankHeadView.hide()
        seriesHeadView.hide()
        adapter.removeHeader(headView)
        fl_head.removeAllViews()
    }

    /**
     * 无车系，显示品牌排行
     */
    private fun loadRankByBrand(brandId: String, list: List<NewCarSaleItem.ListInfo>) {
        // Clears fl_head and hides the series block first, so only the ranking can appear.
        fl_head.removeAllViews()
        seriesHeadView.hide()
        val carRankMap = hashMapOf<String, String>()
        carRankMap["brand"] = brandId
        // Uses the stored home city name, with a nationwide name replaced by the default city. An
        // unknown city falls back to ids 11 for both city and province.
        val localCityName = DataLoader.getInstance(context).load(context, "HomeLeftTopCityName", "南京")
        localCityName.let {
            if ("全国" == localCityName) {
                "南京"
            } else {
                it
            }
        }.let {
            Data.getCityInfo(it)
        }.let {
            carRankMap["city"] = (it?.id ?: 11).toString()
            carRankMap["prov"] = (it?.provinceId ?: 11).toString()
        }
        // Only brand, city and province are signed; sign and type are added after signing.
        val sign = HttpHelper.signParams(context, carRankMap)
        carRankMap["sign"] = sign
        carRankMap["type"] = "new_car"
        CarRankLoader.loadTopCarRank(carRankMap) {
            // A null or empty ranking hides the block and removes the whole header.
            if (it == null || it.isEmpty()) {
                rankHeadView.hide()
                adapter.removeHeader(headView)
            } else {
                if (rankHeadParent == null) {
                    // With no parent recorded and none on the view, the ranking is not shown.
                    rankHeadParent = rankHeadView.parent ?: return@loadTopCarRank
                }
                // The block is detached, then placed in fl_head when the list is empty so it stays
                // visible above the empty view, or put back in the list header when cars exist.
                showRankList(it)
                (rankHeadParent as ViewGroup).removeView(rankHeadView)
                if (list.isEmpty()) {
                    //无车，rankHeadView显示在fl_head
                    fl_head.addView(rankHeadView)
                } else {
                    //有车，rankHeadView显示在RecycleView Header
                    (rankHeadParent as ViewGroup).addView(rankHeadView)
                }
            }
        }

    }

    /**
     * Fills the ranking and uses the brand name in the title and in the look-all button.
     */
    private fun showRankList(it: List<CarRankCount>) {
        (rankList.adapter as RPAdapter<CarRankCount>).setData(it)
        val brandName = query[NewCarConfigHelper.brandNameKey] ?: ""
        rankHeadView.findViewById<TextView>(R.id.tv_rank_title).text = "${brandName}热销车系"
        rankHeadView.findViewById<DrawableTextView>(R.id.dt_look_all).text = "查看全部${brandName}车系"
        val brandId = query[NewCarConfigHelper.brandIdKey] ?: "0"
        val carRankMap = hashMapOf<String, String>()
        carRankMap["brand"] = brandId
        carRankMap["brandName"] = brandName
        // Look-all opens the price screen with a NewCarSearchMap holding "brand" and "brandName",
        // the keys applySearchParams reads.
        rankHeadView.findViewById<View>(R.id.fl_look_all).onClick {
            startActivity<NewCarPriceActivity>("NewCarSearchMap" to carRankMap)
        }
        rankHeadView.show()
    }


    /**
     * 有车系，显示车系信息
     */
    private fun loadSeriesData(seriesId: String, list: List<NewCarSaleItem.ListInfo>) {
        // Clears fl_head and hides the ranking first, so only series info can appear.
        fl_head.removeAllViews()
        rankHeadView.hide()
        // Resolves the city id from the stored home city name, replacing a nationwide name with
        // the default city as loadRankByBrand does.
        val localCityName = DataLoader.getInstance(context).load(context, "HomeLeftTopCityName", "南京")
        val cityId = Data.getCityID(if ("全国" == localCityName) "南京" else localCityName)
        HttpHelper.newRequest(this).param("series", seriesId).param("city", cityId.toString()).params(ApiClient.commonParams())
                .url("util/series/series_info").get(object : HttpHelper.ResultCallback<JsonObjectInfo<SearchNewCarSeriesInfo>>() {

                    override fun onSuccess(t: JsonObjectInfo<SearchNewCarSeriesInfo>?) {
                        if (!HttpHelper.isSuccess(t)) {
                            seriesHeadView.hide()
                            adapter.removeHeader(headView)
                            return
                        }
                        val data = t!!.data
                        // Series info is shown only when the response has data with a non-empty
                        // lowPriceLink; every other outcome hides the block and removes the
                        // header.
                        if (data != null && !data.lowPriceLink.isNullOrEmpty()) {
                            if (rankHeadParent == null) {
                                // Sets the shared parent from the series block if the ranking has
                                // not set it first; with no parent at all, nothing is shown.
                                rankHeadParent = seriesHeadView.parent ?: return
                            }
                            bindSeriesInfo(data)
                            (rankHeadParent as ViewGroup).removeView(seriesHeadView)
                            // Same placement as the ranking: fl_head when there are no cars,
                            // otherwise the list header.
                            if (list.isEmpty()) {
                                //无车，seriesHeadView显示在fl_head
                                fl_head.addView(seriesHeadView)
                            } else {
                                //有车，seriesHeadView显示在RecycleView Header
                                (rankHeadParent as ViewGroup).addView(seriesHeadView)
                            }
                            return
                        }
                        seriesHeadView.hide()
                        adapter.removeHeader(headView)
                    }

                    override fun onFailed(msg: String?) {
                        seriesHeadView.hide()
                        adapter.removeHeader(headView)
                    }
                })
    }

    private fun bindSeriesInfo(searchNewCarSeriesInfo: SearchNewCarSeriesInfo) {
        // Fills the logo, name, subtitle and price range. The two buttons open a web view, one
        // with the low-price link and one with the model link.
        fun bindData(info: SearchNewCarSeriesInfo) {
            val iv = seriesHeadView.findViewById<android.widget.ImageView>(R.id.iv_series_logo)
            iv.loadImage(info.pic, R.drawable.img_search_pic_normal)
            seriesHeadView.findViewById<TextView>(R.id.tv_series_name).text = info.name
            seriesHeadView.findViewById<TextView>(R.id.tv_new_car_desc).text = info.subTitle
            seriesHeadView.findViewById<TextView>(R.id.tv_price).text = info.priceRange
            seriesHeadView.findViewById<View>(R.id.tv_check_low_price).onClick {
                Tracker().putParam("来源", "搜索结果页车系推荐").onEvent("进入询底价页面")
                startActivity<SimpleWebViewActivity>("url" to info.lowPriceLink)
            }
            seriesHeadView.findViewById<View>(R.id.tv_look_car_model).onClick {
                Tracker().putParam("来源", "搜索结果页车系推荐").onEvent("进入新车车系详情页")
                startActivity<SimpleWebViewActivity>("url" to info.modelLink)
            }

        }
        bindData(searchNewCarSeriesInfo)
        seriesHeadView.show()
    }

    private fun updateNoData() {
        val modelName = query[NewCarConfigHelper.modelNameKey]
        // A keyword search always gets the generic button, and the series-detail action is offered
        // only when there is no keyword.
        noDataView.findViewById<TextView>(R.id.tv_go).apply {
            if (modelName.isNullOrEmpty()) {
                // A "0" or missing series id gives the generic button. Any other series id
                // takes the series-detail branch.
                if ("0" == (query[NewCarConfigHelper.seriesIdKey] ?: "0")) {
                    bindGoButton(this)
                } else {
                    text = "查看该车车系详情"
                    onClick {
                        Tracker().putParam("来源", "搜索新车底价缺省页").onEvent("进入新车车系详情页")
                        val intent = Intent()
                        intent.putExtra("series", query[NewCarConfigHelper.seriesIdKey])
                        intent.putExtra("series_name", query[NewCarConfigHelper.seriesNameKey])
                        intent.putExtra("last_class_name", "HomeFragment")
                        WebLinkHelper.openFloorPriceWebView(activity, intent)
                    }
                }
            } else {
                bindGoButton(this)
            }
        }
    }

    /**
     * Returns true only when the keyword, both city filters, price and colour are all empty, with
     * "0" counting as empty for price and colour.
     */
    private fun isEmptyFilter(params: HashMap<String, String>): Boolean {
        val isBlank = params["search_title"].isNullOrEmpty()
        if (!isBlank) {
            return false
        }
        if (params["locations"].isNullOrEmpty()) {
            if (params["saleable_area"].isNullOrEmpty()) {
                if (params["price"].isNullOrEmpty() || params["price"] == "0") {
                    if (params["color"].isNullOrEmpty() || params["color"] == "0") {
                        return true
                    }
                }
            }

        }
        return false
    }

    /**
     * Sets the static NewCarFragment.showNewCarTab flag before starting NaviActivity with the
     * CarFragment extras; nothing is started when there is no context.
     */
    private fun bindGoButton(tvGo: TextView) {
        tvGo.text = "去看看其他新车吧"
        tvGo.onClick {
            NewCarFragment.showNewCarTab = true
            context?.startActivity<NaviActivity>("showFragment" to "CarFragment", "fragment" to "CarFragment")
        }
    }

}
