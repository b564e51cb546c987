/*
 * Shows the new-car home header: a row of up to five icon buttons, a five-column grid of
 * quick-filter chips ending in a fixed "more" chip, and tabs that switch a two-column list below
 * between discounted car series and browsed series. onViewReady builds empty adapters and the
 * tabs, and network callbacks fill them later. The selected tab decides which adapter rv_list
 * holds, and itemClass lets late replies meant for the other tab be dropped. Browsing history is
 * kept as JSON in preferences under "newCarHistory". It is written when a sticky EventBus event
 * arrives and is read whenever the tabs or the history prices are built.
 */
package com.ralrevel.toc.module.newCar

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.ViewCompat
import com.privetor.activity.NewCarPriceActivity
import com.privetor.activity.R
import com.privetor.activity.SelectResultActivity
import com.privetor.adapter.baseAdapter.RBAdapter
import com.privetor.adapter.holder.ItemConverter
import com.privetor.adapter.holder.ViewHolderHelper
import com.privetor.api.ApiClient
import com.privetor.component.ItemColorDecoration
import com.privetor.data.JsonObjectInfo
import com.privetor.data.NewCarDataInfo
import com.privetor.data.home.HomeBuyCar
import com.privetor.data.newcar.NewCarHistoryInfo
import com.privetor.event.EventHolder
import com.privetor.fragment.BaseFragment
import com.privetor.net.HttpHelper
import com.privetor.util.JsonUtils
import com.ralrevel.toc.application.Car300App
import com.ralrevel.toc.component.CantVerticallyScrollGradLayoutManager
import com.ralrevel.toc.component.addTabSelectedListener
import com.ralrevel.toc.data.home_v2.HomeBuyCar.BuyCarRank
import com.ralrevel.toc.data.new_car.NewCarFilter
import com.ralrevel.toc.data.new_car.NewCarHisPrice
import com.ralrevel.toc.helper2.ImageLoader
import com.ralrevel.toc.helper2.SpanTextBuilder
import com.ralrevel.toc.helper2.WebLinkHelper
import com.ralrevel.toc.module.home.v2.module.loadHomeCity
import com.ralrevel.toc.tracking.Tracker
import com.ralrevel.toc.util.NumberUtils
import com.ralrevel.toc.util.PrefsUtil
import com.ralrevel.toc.util.StringUtils
import com.ralrevel.toc.util.gson.GsonTypes
import com.ralrevel.toc.util.hide
import com.ralrevel.toc.util.show
import com.common.crypt.Crypt
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.android.synthetic.main.fragment_new_car_header.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.dip
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.internals.AnkoInternals
import java.lang.reflect.ParameterizedType

/**
 * 新车首页（列表头部 Fragment）
 *
 * 1. 加载新车首页头部数据（金刚位 + 快捷筛选）。
 * 2. 维护 Tab：特价新车 / 浏览历史，并根据浏览历史重建 Tab。
 * 3. 监听浏览历史更新事件，动态刷新列表。
 */
class NewCarHeaderFragment : BaseFragment() {

    /**
     * Gets startLoading when each header request (buttons or filters) begins, and stopLoading when
     * that request succeeds or fails, so two overlapping requests give two starts and then two
     * stops.
     */
    private var loadingListener: LoadingListener? = null

    /**
     * Item class of the adapter now on rv_list, set by setupRankList or setupHistoryList. Response
     * callbacks compare against it, so a reply that arrives after a tab switch is not cast into
     * the other tab's adapter.
     */
    private var itemClass: Class<*>? = null

    fun getLoadingListener(): LoadingListener? = loadingListener

    fun setLoadingListener(listener: LoadingListener?) {
        loadingListener = listener
    }

    override fun createContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_new_car_header, container, false)
    }

    /**
     * May run again when the view is recreated, so registration and item decorations are guarded.
     * Adapters start empty and are filled by the requests from onFirstShow and reloadCurrentTab.
     */
    override fun onViewReady() {
        // 接收浏览历史等事件
        if (!EventBus.getDefault().isRegistered(this)) {
            // EventBus throws if the same subscriber registers twice. Because onUpdateHistory is
            // sticky, registering here also delivers any history event posted while no view
            // existed.
            EventBus.getDefault().register(this)
        }
        // Its layout manager is set only later in renderButtons, where the column count follows
        // the number of buttons received.
        var buttonAdapter:RBAdapter<NewCarDataInfo.ButtonsBean> = RBAdapter<NewCarDataInfo.ButtonsBean>(context)
            .setLayoutId(R.layout.item_new_car_buttons_1)
            .setConverter(ButtonBinder)

        rv_button.adapter = buttonAdapter

        rv_filter.adapter = RBAdapter<HomeBuyCar.HomeFilterButton>(context)
            .setLayoutId(R.layout.item_home_v2_filter)
            .setConverter(object : ItemConverter<HomeBuyCar.HomeFilterButton> {
                override fun convert(holder: ViewHolderHelper, item: HomeBuyCar.HomeFilterButton) {
                    val tv = holder.view as TextView
                    tv.text = item.title
                    // “查看更多”按钮
                    if (item == moreButton) {
                        tv.textColorResource = R.color.yellow_ff6600
                        tv.setOnClickListener {
                            AnkoInternals.internalStartActivity(
                                requireActivity(), NewCarPriceActivity::class.java,
                                arrayOf("select" to "filter", "title" to "选择新车")
                            )
                        }
                    } else {
                        tv.textColorResource = R.color.gray_333333
                        tv.setOnClickListener {
                            handleSearch(item.filter)
                        }
                    }
                }
            })
        rv_filter.layoutManager = CantVerticallyScrollGradLayoutManager(context!!, 5)
        // The guard keeps a recreated view from stacking a second 10dp spacing decoration. The
        // size is computed from the activity, else the context, else the application.
        if (rv_filter.itemDecorationCount <= 0) {
            rv_filter.addItemDecoration(ItemColorDecoration((activity
                    ?: context ?: Car300App.getApp()).dip(10)))
        }

        setupTabsAndMore()
    }

    /**
     * 处理快捷筛选按钮点击
     */
    private fun handleSearch(filter: HashMap<String, String>?) {
        // Chips without a filter map do nothing when clicked.
        if (filter == null) {
            return
        }
        // A missing brand key yields -1. So a map like {brand=12, brandName=X} opens the price
        // screen, while a map without both a positive brand and a non-empty name goes to the
        // result screen.
        val brand = filter["brand"]?.let { NumberUtils.parseInt(it) } ?: -1
        val brandName = filter["brandName"]
        if (brand > 0 && StringUtils.isNotEmpty(brandName)) {
            // 带品牌的筛选进入新车报价页
            AnkoInternals.internalStartActivity(
                requireActivity(), NewCarPriceActivity::class.java,
                arrayOf("NewCarSearchMap" to filter)
            )
        } else {
            // 其余筛选带上当前城市进入选车结果页
            val city = context!!.loadHomeCity()
            // City and province ids are written into the chip's own map, so each later click on
            // that chip reuses the map, with these keys overwritten by the current home city.
            filter["city"] = city.id.toString()
            filter["prov"] = city.provinceId.toString()
            AnkoInternals.internalStartActivity(
                requireActivity(), SelectResultActivity::class.java,
                arrayOf("map" to filter)
            )
        }
    }

    /**
     * 初始化 Tab、列表间距与“查看更多”点击
     */
    private fun setupTabsAndMore() {
        // Registered before refreshTabs adds tabs, because adding a tab with selected set to true
        // fires this listener, which builds the first list and starts its request.
        tab_layout.addTabSelectedListener {
            setSelectedListener {
                applyTabStyle(it, true)
                Tracker()
                    .putParam("标签名称", it?.text.toString())
                    .onEvent("新车首页标签切换")
                // Position 1 exists only when history is present; position 0 or a null tab selects
                // the discounted list.
                if (it?.position == 1) {
                    setupHistoryList()
                } else {
                    setupRankList()
                }
            }

            setUnselectedListener {
                applyTabStyle(it, false)
            }
        }
        //是否有浏览历史
        val json = PrefsUtil.getString(context!!, "newCarHistory")
        val history = if (json != null) {
            val type = object : TypeToken<List<NewCarHistoryInfo>>() {}.type
            val rawType = if (type is ParameterizedType && GsonTypes.isWildcard(type)) {
                type.rawType
            } else {
                GsonTypes.removeTypeWildcards(type)
            }
            Gson().fromJson<List<NewCarHistoryInfo>>(json, rawType)
        } else {
            null
        }

        refreshTabs(history != null && history.isNotEmpty())

        // Same guard as the filter grid, so a recreated view keeps a single 8dp spacing
        // decoration.
        if (rv_list.itemDecorationCount == 0) {
            rv_list.addItemDecoration(ItemColorDecoration((activity
                    ?: context ?: Car300App.getApp()).dip(8)))
        }
        // 点击查看更多，跳转新车列表
        fl_more.setOnClickListener {
            Tracker().putParam("来源", "新车首页底价特卖模块")
                .onEvent("进入底价新车列表")
            AnkoInternals.internalStartActivity(
                requireActivity(), NewCarListActivity::class.java,
                emptyArray<Pair<String, Any?>>()
            )
        }
    }

    /**
     * 设置Tab样式
     */
    private fun applyTabStyle(tab: TabLayout.Tab?, selected: Boolean) {
        val tv = getTabTextView(tab)
        AnimatorSet().apply {
            duration = 300

            if (selected) {
                tv?.typeface = Typeface.DEFAULT_BOLD
                play(ObjectAnimator.ofFloat(tv, "scaleX", 0.67f, 1.0f)).with(
                    ObjectAnimator.ofFloat(tv, "scaleY", 0.67f, 1.0f)
                ).with(
                    ObjectAnimator.ofFloat(tv, "translationY", (activity
                            ?: context ?: Car300App.getApp()).dip(3).toFloat(), 0.0f)
                )
            } else {
                tv?.typeface = Typeface.DEFAULT
                play(ObjectAnimator.ofFloat(tv, "scaleX", 1.0f, 0.67f)).with(
                    ObjectAnimator.ofFloat(tv, "scaleY", 1.0f, 0.67f)
                ).with(
                    ObjectAnimator.ofFloat(tv, "translationY", 0.0f, (activity
                            ?: context ?: Car300App.getApp()).dip(3).toFloat())
                )
            }
            start()
        }
    }

    /**
     * 根据当前浏览历史情况，刷新头部 Tab 数量和选中状态。
     */
    private fun refreshTabs(hasHistory: Boolean) {
        val tabs = tab_layout
        var index = tabs.selectedTabPosition
        if (index < 0) {
            index = 0
        }
        tabs.removeAllTabs()
        val titles = if (!hasHistory) {
            arrayOf("特价新车")
        } else {
            arrayOf("特价新车", "浏览历史")
        }
        for ((i, t) in titles.withIndex()) {
            val tab = tabs.newTab()
            tab.text = t
            ViewCompat.setPaddingRelative(tab.view, 0, 0, 0, 0)
            val selected = i == index
            tabs.addTab(tab, selected)
            applyTabStyle(tab, selected)
        }
    }

    /**
     * 获取 Tab 内部文字 TextView（反射读取 textView 字段）
     */
    private fun getTabTextView(tab: TabLayout.Tab?): TextView? {
        if (tab == null) return null
        val view = tab.view ?: return null
        return try {
            val f = view.javaClass.getDeclaredField("textView")
            f.isAccessible = true
            f.get(view) as? TextView
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * A single instance appended to every filter list and recognised by the chip converter. It is
     * set up when the fragment is constructed, before any view callback uses it.
     */
    private val moreButton = HomeBuyCar.HomeFilterButton("查看更多")

    /**
     * 设置特价新车列表
     */
    private fun setupRankList() {
        rv_list.layoutManager = CantVerticallyScrollGradLayoutManager(context!!, 2)
        rv_list.adapter = RBAdapter<BuyCarRank>(context)
            .setLayoutId(R.layout.item_home_v2_buy_car_rank)
            .setConverter(object : ItemConverter<BuyCarRank> {
                override fun convert(holder: ViewHolderHelper, item: BuyCarRank) {
                    ImageLoader.with(holder.findView<ImageView>(R.id.iv_car_pic))
                        .placeholder(R.drawable.home_normal_tiaoche)
                        .error(R.drawable.home_normal_tiaoche)
                        .load(item.seriesImg)

                    holder.setText(R.id.tv_series, item.seriesName)
                    holder.setText(R.id.tv_price,
                        SpanTextBuilder()
                            .appendText("底价售: ")
                            .appendSpan("${item.price}万", ForegroundColorSpan(0xFFFF6600.toInt()))
                    )
                    holder.setText(R.id.tv_reduce_price, "降 ${item.reducePrice}万")
                    holder.view.setOnClickListener {
                        Tracker()
                            .putParam("来源", "新车首页特价新车")
                            .onEvent("进入新车车系详情页")
                        val intent = Intent().apply {
                            putExtra("h5_tab", "floorPriceCar")
                            putExtra("series", item.seriesId)
                            putExtra("series_name", item.seriesName)
                            putExtra("last_class_name", "HomeFragment")
                        }
                        WebLinkHelper.openFloorPriceWebView(activity, intent)
                    }
                }
            })
        itemClass = BuyCarRank::class.java
        fl_more.show()
        loadBuyCarRank()
    }

    /**
     * 从接口获取特价新车数据
     */
    private fun loadBuyCarRank() {
        HttpHelper.newRequest(this)
            .setParams(ApiClient.commonParams())
            .buildUrl("home/buy_car")
            .enqueue(object : HttpHelper.ResultCallback<JsonObjectInfo<com.ralrevel.toc.data.home_v2.HomeBuyCar>>() {
                override fun onSuccess(result: JsonObjectInfo<com.ralrevel.toc.data.home_v2.HomeBuyCar>?) {
                    if (!HttpHelper.isSuccess(result)) return
                    val info = result!!.data?.randList
                    // Only a non-empty randList replaces the rows, so an empty reply leaves the
                    // current list as it is. The itemClass check drops the reply if the history
                    // tab was selected in the meantime.
                    if (info != null && info.isNotEmpty()) {
                        if (itemClass != BuyCarRank::class.java) return
                        (rv_list.adapter as? RBAdapter<BuyCarRank>)
                            ?.setData(info)
                    }
                }
            })
    }

    /**
     * 加载金刚位按钮与快捷筛选按钮
     */
    override fun onFirstShow() {
        // Loads the two header blocks; the list below is loaded by tab selection, not here.
        loadHomeData()
        loadFilterButtons()
    }

    /**
     * 重新加载头部数据及当前Tab数据
     */
    fun reloadCurrentTab() {
        loadHomeData()
        loadFilterButtons()
        // Any position other than 1, including -1 when no tab is selected, reloads the discounted
        // list; position 1 reloads history prices.
        if (tab_layout.selectedTabPosition != 1) {
            loadBuyCarRank()
        } else {
            loadHistoryPrices()
        }
    }

    /**
     * 加载首页金刚位按钮
     */
    private fun loadHomeData() {
        loadingListener?.startLoading()
        val city = context!!.loadHomeCity()
        HttpHelper.newRequest(this)
            .setParams(ApiClient.commonParams())
            .addParam("city", city.id.toString())
            .addParam("prov", city.provinceId.toString())
            .buildUrl("home/newcar_home")
            .enqueue(object : HttpHelper.ResultCallback<JsonObjectInfo<NewCarDataInfo>>() {
                override fun onFailed(msg: String?) {
                    loadingListener?.stopLoading()
                }

                override fun onSuccess(result: JsonObjectInfo<NewCarDataInfo>?) {
                    // stopLoading runs before the success check, so each finished request ends the
                    // loading state it started.
                    loadingListener?.stopLoading()
                    if (!HttpHelper.isSuccess(result)) {
                        return
                    }
                    val data = result!!.data
                    val config = data.buttons
                    renderButtons(config)
                }
            })
    }

    /**
     * 获取筛选接口数据
     */
    private fun loadFilterButtons() {
        loadingListener?.startLoading()
        HttpHelper.newRequest(this)
            .setParams(ApiClient.commonParams())
            .buildUrl("new_car/buttons")
            .enqueue(object : HttpHelper.ResultCallback<JsonObjectInfo<NewCarFilter>>() {
                override fun onFailed(msg: String?) {
                    loadingListener?.stopLoading()
                }

                override fun onSuccess(result: JsonObjectInfo<NewCarFilter>?) {
                    loadingListener?.stopLoading()
                    if (!HttpHelper.isSuccess(result)) return
                    // A missing quickBuyCar list ends here with no rows changed. An empty list
                    // still gets the more chip, leaving it as the only chip.
                    val filter = result!!.data.quickBuyCar?.toMutableList() ?: return
                    filter.add(moreButton)
                    (rv_filter?.adapter as? RBAdapter<HomeBuyCar.HomeFilterButton>)?.setData(filter)
                }
            })
    }

    /**
     * 渲染首页金刚区按钮
     */
    private fun renderButtons(configs: List<NewCarDataInfo.ButtonsBean>?) {
        // Null or empty input leaves the previous buttons. At most five are kept and the grid has
        // one column per button: seven buttons show the first five in five columns, and three
        // buttons fill three columns.
        if (configs == null || configs.isEmpty()) return
        var data: List<NewCarDataInfo.ButtonsBean> = configs
        var count = data.size
        if (count > 5) {
            data = data.subList(0, 5)
            count = 5
        }
        rv_button.layoutManager = CantVerticallyScrollGradLayoutManager(context!!, count)
        (rv_button.adapter as? RBAdapter<NewCarDataInfo.ButtonsBean>)?.setData(data)
    }

    /**
     * 监听浏览历史更新事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onUpdateHistory(type: EventHolder.EventType?) {
        // Every event type other than NEW_CAR_HISTORY is ignored, and that type's value is cast to
        // NewCarHistoryInfo. Removing the sticky copy stops it from being delivered again on the
        // next registration.
        if (type == null || type != EventHolder.EventType.NEW_CAR_HISTORY) {
            return
        }
        EventBus.getDefault().removeStickyEvent(type)
        val history = type.value as NewCarHistoryInfo
        saveHistory(history)
        EventBus.getDefault().removeStickyEvent(type)

        // The first history entry adds the second tab. Prices are fetched here only when that tab
        // is already selected, since selecting it later calls setupHistoryList.
        if (tab_layout.tabCount < 2) {
            refreshTabs(true)
        }
        if (tab_layout.selectedTabPosition != 1) {
            return
        }
        loadHistoryPrices()
    }

    /**
     * 把新的浏览历史记录更新到本地缓存
     */
    private fun saveHistory(history: NewCarHistoryInfo) {
        history.time = System.currentTimeMillis()
        val json = PrefsUtil.getString(context!!, "newCarHistory")
        val saved = if (json != null) {
            val type = object : TypeToken<List<NewCarHistoryInfo>>() {}.type
            val rawType = if (type is ParameterizedType && GsonTypes.isWildcard(type)) {
                type.rawType
            } else {
                GsonTypes.removeTypeWildcards(type)
            }
            Gson().fromJson<List<NewCarHistoryInfo>>(json, rawType)
        } else {
            null
        }
        var list = saved?.toMutableList() ?: mutableListOf()
        val index = list.indexOf(history)
        if (index >= 0) {
            list[index].time = history.time
            list.sort()
        } else {
            list.add(0, history)
            if (list.size > 6) {
                list = list.subList(0, 6)
            }
        }
        // The whole list is rewritten as JSON under the same key that setupTabsAndMore and
        // loadHistoryPrices read.
        PrefsUtil.putString(context!!, "newCarHistory", JsonUtils.toJson(list))
    }

    /**
     * 展示浏览历史列表
     */
    private fun setupHistoryList() {
        rv_list.layoutManager = CantVerticallyScrollGradLayoutManager(context!!, 2)
        rv_list.adapter = RBAdapter<NewCarHisPrice.PriceInfo>(context)
            .setLayoutId(R.layout.item_new_car_his)
            .setConverter(object : ItemConverter<NewCarHisPrice.PriceInfo> {
                override fun convert(holder: ViewHolderHelper, item: NewCarHisPrice.PriceInfo) {
                    holder.setText(R.id.tv_series, item.seriesName)
                    holder.setText(R.id.tv_price, item.priceRangeText)
                    ImageLoader.with(holder.findView<ImageView>(R.id.iv_car_pic))
                        .placeholder(R.drawable.home_normal_tiaoche)
                        .error(R.drawable.home_normal_tiaoche)
                        .load(item.seriesPic)
                    holder.view.setOnClickListener {
                        val intent = Intent().apply {
                            putExtra("series", item.seriesId)
                            putExtra("series_name", item.seriesName)
                            putExtra("last_class_name", "HomeFragment")
                        }
                        Tracker()
                            .putParam("来源", "新车首页浏览历史")
                            .onEvent("进入底价新车详情")
                        WebLinkHelper.openFloorPriceWebView(activity, intent)
                    }
                }
            })
        itemClass = NewCarHisPrice.PriceInfo::class.java
        fl_more.hide()
        loadHistoryPrices()
    }

    /**
     * 拉取浏览历史车系的图片与价格（根据本地缓存的车系 ID 请求）。
     */
    private fun loadHistoryPrices() {
        val json = PrefsUtil.getString(context!!, "newCarHistory")
        val history = if (json != null) {
            val type = object : TypeToken<List<NewCarHistoryInfo>>() {}.type
            val rawType = if (type is ParameterizedType && GsonTypes.isWildcard(type)) {
                type.rawType
            } else {
                GsonTypes.removeTypeWildcards(type)
            }
            Gson().fromJson<List<NewCarHistoryInfo>>(json, rawType)
        } else {
            null
        } ?: return
        // Series ids are joined with commas, so 12, 34 and 56 become "12,34,56". The same string
        // is passed to Crypt.getEncryptText for the sign parameter.
        val seriesIds = history.map { it.series_id }
            .reduce { acc, s -> "$acc,$s" } ?: return
        HttpHelper.newRequest(this)
            .setParams(ApiClient.commonParams())
            .addParam("series_id", seriesIds)
            .addParam("sign", Crypt.getEncryptText(context, seriesIds))
            .buildUrl("util/series/pic_price")
            .enqueue(object : HttpHelper.ResultCallback<JsonObjectInfo<NewCarHisPrice>>() {
                override fun onSuccess(result: JsonObjectInfo<NewCarHisPrice>?) {
                    if (!HttpHelper.isSuccess(result)) return
                    val info = result?.data?.list
                    // As with the discounted list, only a non-empty reply for the adapter type
                    // still in place replaces the rows.
                    if (info != null && info.isNotEmpty()) {
                        if (itemClass != NewCarHisPrice.PriceInfo::class.java) return
                        (rv_list?.adapter as? RBAdapter<NewCarHisPrice.PriceInfo>)
                            ?.setData(info)
                    }
                }
            })
    }

    override fun onDestroyView() {
        // Matches the registration in onViewReady, so no events reach a destroyed view and the
        // next view can register again.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroyView()
    }

    /**
     * Implemented by the host to show and hide a loading state around the header requests.
     */
    interface LoadingListener {
        fun startLoading()
        fun stopLoading()
    }

}
