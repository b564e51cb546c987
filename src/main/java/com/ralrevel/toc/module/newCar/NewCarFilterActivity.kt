/*
 * Lets the user pick new-car filter conditions (brand or series, cities, saleable area, price and
 * exterior colour) and returns them to the caller as Intent extras. Incoming extras are copied
 * into the params map, and the menu labels, the selector results and the confirm button all read
 * and write that map as strings. Price and colour come from two config loads. Each load builds a
 * NewCarFilter, and the filter list is built only once both exist. Each filter keeps its choice in
 * its value string, which tag clicks and the custom price boxes rewrite, and the confirm button
 * sends those values back with RESULT_OK.
 */
package com.ralrevel.toc.module.newCar

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.privetor.activity.CarSelectorActivity
import com.privetor.activity.GetAllCityActivity
import com.privetor.activity.NewBaseActivity
import com.privetor.activity.R
import com.privetor.adapter.baseAdapter.RBAdapter
import com.privetor.adapter.holder.ItemConverter
import com.privetor.adapter.holder.ViewHolderHelper
import com.privetor.component.MenuItemLayout
import com.privetor.data.CityInfo
import com.privetor.data.Constant
import com.privetor.data.Data
import com.privetor.data.mycar.NewCarFilter
import com.privetor.data.newcar.NewCarConfig
import com.privetor.util.UiHelper
import com.ralrevel.kotlin.textwatcher.RangeErrorWatcher
import com.ralrevel.toc.component.RegexEditText
import com.ralrevel.toc.helper2.NewCarConfigHelper
import com.ralrevel.toc.module.selector.CitySelectorActivity
import com.ralrevel.toc.util.bindToActivity
import com.ralrevel.toc.util.hide
import com.ralrevel.toc.util.select
import com.ralrevel.toc.util.setThrottledClickListener
import com.ralrevel.toc.util.setVisible
import com.ralrevel.toc.util.show
import com.ralrevel.toc.util.showToast
import com.ralrevel.toc.util.toJson
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.jetbrains.anko.sdk25.coroutines.onClick
import java.util.ArrayList
import java.util.HashMap

class NewCarFilterActivity : NewBaseActivity() {

    override fun getLayoutResId(): Int = R.layout.activity_new_car_filter

    /**
     * All setup goes through loadIntentParams, so the params map is filled before any label or
     * config reads it.
     */
    override fun onContentReady() {
        setupTitleBar("高级筛选", R.drawable.left_arrow, 0)
        loadIntentParams()
    }

    /**
     * Replaced by setupFilterList each time both filters exist. It holds the price item first and
     * the colour item second.
     */
    lateinit var filterAdapter: RBAdapter<NewCarFilter>
    /**
     * Assigned only inside config load callbacks. hasFilters checks that both are set before they
     * are read, because reading an unset lateinit property throws.
     */
    lateinit var priceFilter: NewCarFilter
    lateinit var colorFilter: NewCarFilter
    /**
     * Every value is a string. Ids, price and colour default to "0" and names default to "". The
     * two city entries hold JSON arrays of CityInfo, and a blank value or a missing key both mean
     * no restriction.
     */
    private val params: HashMap<String, String> = hashMapOf()

    /**
     * 从 Intent 中加载筛选参数并设置初始值。
     * 负责将传入的参数保存到 params 中，并刷新筛选标签、菜单点击事件和筛选配置。
     */
    private fun loadIntentParams() {
        // Missing extras fall back to the same defaults that resetParams writes, so a freshly
        // opened screen and a reset screen start out alike.
        params[NewCarConfigHelper.brandIdKey] = intent.getStringExtra(NewCarConfigHelper.brandIdKey) ?: "0"
        params[NewCarConfigHelper.brandNameKey] = intent.getStringExtra(NewCarConfigHelper.brandNameKey) ?: ""
        params[NewCarConfigHelper.seriesIdKey] = intent.getStringExtra(NewCarConfigHelper.seriesIdKey) ?: "0"
        params[NewCarConfigHelper.seriesNameKey] = intent.getStringExtra(NewCarConfigHelper.seriesNameKey) ?: ""
        params[NewCarConfigHelper.locationsKey] = intent.getStringExtra(NewCarConfigHelper.locationsKey) ?: ""
        params[NewCarConfigHelper.saleableAreaKey] = intent.getStringExtra(NewCarConfigHelper.saleableAreaKey) ?: ""
        params[NewCarConfigHelper.priceKey] = intent.getStringExtra(NewCarConfigHelper.priceKey) ?: "0"
        params[NewCarConfigHelper.colorKey] = intent.getStringExtra(NewCarConfigHelper.colorKey) ?: "0"
        params[NewCarConfigHelper.priceCustomKey] = intent.getStringExtra(NewCarConfigHelper.priceCustomKey) ?: "0"

        resetFilterLabelsAndLoad()
    }

    /**
     * 重新刷新筛选标签和菜单点击事件，并加载配置。
     * 依次调用更新菜单标签、绑定菜单点击和加载筛选配置三个函数。
     */
    private fun resetFilterLabelsAndLoad() {
        updateMenuLabels()
        bindMenuClicks()
        // loadFilterConfigs rebuilds priceFilter and colorFilter from params. This is how a reset
        // reaches the price and colour choices, and it also sets every click listener again.
        loadFilterConfigs()
    }

    /**
     * 更新菜单列表中的品牌、城市、销售区域等标签内容。
     * 根据当前参数列表中的值，更新对应的 MenuItemLayout 中的菜单项内容。
     */
    private fun updateMenuLabels() {
        // 更新品牌菜单上的文本内容。
        findViewById<MenuItemLayout>(R.id.mill_brand).setTextMenuContent(select(params[NewCarConfigHelper.seriesNameKey].isNullOrBlank(), params[NewCarConfigHelper.brandNameKey], params[NewCarConfigHelper.seriesNameKey]).takeIf { !it.isNullOrEmpty() } ?: "不限")
        // 更新城市菜单上的文本内容。
        var cityList = arrayListOf<CityInfo>()
        if (!params[NewCarConfigHelper.locationsKey].isNullOrBlank()) {
            cityList = Gson().fromJson(params[NewCarConfigHelper.locationsKey], object : TypeToken<ArrayList<CityInfo>>() {}.type)
        }
        var cityNames = ""
        if (cityList.size > 0) {
            // Each city is shown by its city name, or by its province name when the entry is the
            // whole-province one. Names are joined with a leading comma that substring(1) drops,
            // e.g. [A, 全省 of P] gives ",A,P" and then "A,P".
            cityList.forEach { cityNames += "," + if ("全省" == it.cityName) it.provinceName else it.cityName }
            cityNames = cityNames.substring(1)
        }
        findViewById<MenuItemLayout>(R.id.mill_city).setTextMenuContent(cityNames.takeIf { it.isNotEmpty() } ?: "全国")
        // 更新销售区域菜单上的文本内容。
        cityList.clear()
        // cityList is reused for the saleable area. It is cleared first so that city entries do
        // not leak into this label when the area value is blank.
        if (!params[NewCarConfigHelper.saleableAreaKey].isNullOrBlank()) {
            cityList = Gson().fromJson(params[NewCarConfigHelper.saleableAreaKey], object : TypeToken<ArrayList<CityInfo>>() {}.type)
        }
        cityNames = ""
        if (cityList.size > 0) {
            // An entry whose provinceId is 0 or below stands for the whole country and is shown as
            // "全国".
            cityList.forEach { cityNames += "," + if (it.provinceId <= 0) "全国" else it.cityName }
            cityNames = cityNames.substring(1)
        }
        findViewById<MenuItemLayout>(R.id.mill_sale).setTextMenuContent(cityNames.takeIf { it.isNotEmpty() } ?: "全国")
    }

    /**
     * 绑定各个菜单项的点击事件，包含品牌、城市、销售等菜单的点击处理逻辑，
     * 以及筛选确认按钮的点击事件（收集筛选条件并返回结果）。
     */
    private fun bindMenuClicks() {
        // 绑定品牌菜单点击事件。
        findViewById<MenuItemLayout>(R.id.mill_brand).setThrottledClickListener {
            com.branerio.result.RxKtResult.with(this)
                .start(Intent(this, CarSelectorActivity::class.java), "enableNoLimit" to true, "category" to "default",
                        "carSelectLevel" to Constant.CAR_SELECT_LEVEL_SERIES)
                .subscribe({
                    // 仅在返回了 noLimit 标记时处理选择结果。
                    if (it.getStringExtra("noLimit") != null) {
                        var tmpLabel = ""
                        var tmpName = ""
                        // A brandId of 0 or below means no brand, so all four brand and series
                        // params fall back to "0" and "". Otherwise the brand name is kept and the
                        // series id is read. A non-positive series id leaves the series name
                        // empty, while a positive one reads series_name with !!, so that extra
                        // must be present.
                        var tmpId = it.getIntExtra("brandId", 0)
                        var tmpBrandId = 0
                        if (tmpId <= 0) {
                            tmpId = 0
                        } else {
                            tmpLabel = it.getStringExtra("brandName") ?: ""
                            tmpBrandId = it.getIntExtra("seriesId", 0)
                            if (tmpBrandId <= 0) tmpBrandId = 0
                            else tmpName = it.getStringExtra("series_name")!!
                        }
                        params[NewCarConfigHelper.brandIdKey] = tmpId.toString()
                        params[NewCarConfigHelper.brandNameKey] = tmpLabel
                        params[NewCarConfigHelper.seriesIdKey] = tmpBrandId.toString()
                        params[NewCarConfigHelper.seriesNameKey] = tmpName
                        // The label is "不限" when neither id is set. Otherwise select picks between
                        // the brand name and the series name, keyed on whether the series id is 0,
                        // in the same way as updateMenuLabels.
                        if (tmpId == 0 && tmpBrandId == 0) findViewById<MenuItemLayout>(R.id.mill_brand).setTextMenuContent("不限")
                        else findViewById<MenuItemLayout>(R.id.mill_brand).setTextMenuContent(select(tmpBrandId == 0, tmpLabel, tmpName))
                    }
                }, {
                    // Errors are only printed, and params and the label stay as they were.
                    it.printStackTrace()
                })
                .bindToActivity(this)
        }

        // 绑定城市菜单点击事件。
        findViewById<MenuItemLayout>(R.id.mill_city).setThrottledClickListener {
            // 解析已选城市，作为城市选择页的默认选中项。
            var oldList: ArrayList<CityInfo> = ArrayList<CityInfo>()
            // The cities chosen so far are passed as selected_list, so the selector opens with
            // them already marked.
            if (!params[NewCarConfigHelper.locationsKey].isNullOrBlank()) {
                oldList = Gson().fromJson<ArrayList<CityInfo>>(params[NewCarConfigHelper.locationsKey], object : TypeToken<ArrayList<CityInfo>>() {}.type) ?: arrayListOf()
            }
            com.branerio.result.RxKtResult.with(this)
                .start(
                    Intent(this, CitySelectorActivity::class.java),
                    "choseMore" to true,
                    "showCountry" to true,
                    "hasBaseCity" to true,
                    "showRecently" to false,
                    "maxCityNums" to 6,
                    "selected_list" to oldList
                )
                .map { it.getParcelableArrayListExtra<CityInfo>("city_list") }
                .subscribe({
                    var cityNames = ""
                    // If any joined name contains "全国", the whole choice is treated as nationwide
                    // and the stored list is cleared. An empty result is also nationwide and is
                    // shown as "全国".
                    if (it.size > 0) {
                        it.forEach { cityNames += "," + if ("全省" == it.cityName) it.provinceName else it.cityName }
                        cityNames = cityNames.substring(1)
                        if (!cityNames.contains("全国")) oldList = it else oldList.clear()
                    } else {
                        cityNames = "全国"
                        oldList.clear()
                    }
                    findViewById<MenuItemLayout>(R.id.mill_city).setTextMenuContent(cityNames)
                    // An empty list removes the key instead of storing "[]". As a result,
                    // updateMenuLabels and the result Intent see no location at all.
                    if (oldList.isEmpty()) {
                        params.remove(NewCarConfigHelper.locationsKey)
                        return@subscribe
                    }

                    // If toJson yields null, "" is stored, which later reads treat as no
                    // restriction.
                    params[NewCarConfigHelper.locationsKey] = oldList.toJson() ?: ""
                }, {
                    it.printStackTrace()
                })
                .bindToActivity(this)
        }

        // 绑定销售菜单点击事件。
        findViewById<MenuItemLayout>(R.id.mill_sale).setThrottledClickListener {
            com.branerio.result.RxKtResult.with(this)
                .start(
                    Intent(this, GetAllCityActivity::class.java),
                    "getOnlyNation" to true
                )
                .subscribe({
                    // A result without cityName changes neither the label nor params.
                    val cityname = it.getStringExtra("cityName") ?: return@subscribe
                    findViewById<MenuItemLayout>(R.id.mill_sale).setTextMenuContent(cityname)
                    // The label shows the returned name even when Data.getCityInfo finds no entry
                    // for it, and in that case the saleable-area key is removed. A found entry is
                    // stored as a one-element JSON array so it parses like the city list.
                    val bean = Data.getCityInfo(cityname)
                    if (bean == null) {
                        params.remove(NewCarConfigHelper.saleableAreaKey)
                        return@subscribe
                    }
                    params[NewCarConfigHelper.saleableAreaKey] = arrayListOf(bean).toJson() ?: ""
                }, {
                    it.printStackTrace()
                })
                .bindToActivity(this)
        }

        // 绑定筛选确认按钮点击事件。
        findViewById<TextView>(R.id.tv_filter).setThrottledClickListener {
            // Nothing happens until both config loads have produced their filters.
            if (!hasFilters()) return@setThrottledClickListener
            // Only the price value is required here. A blank price shows the price filter's hint
            // as a toast, and the colour value is not checked.
            if (priceFilter.value.isNullOrBlank()) {
                showToast(this, priceFilter.hint)
                return@setThrottledClickListener
            }
            val intent = Intent()
            // Brand, series and area extras come from params, and a removed key yields a null
            // extra. Price and colour come from the filter objects, because tag clicks and the
            // price boxes update those objects rather than params.
            intent.putExtra(NewCarConfigHelper.brandIdKey, params[NewCarConfigHelper.brandIdKey])
            intent.putExtra(NewCarConfigHelper.brandNameKey, params[NewCarConfigHelper.brandNameKey])
            intent.putExtra(NewCarConfigHelper.seriesIdKey, params[NewCarConfigHelper.seriesIdKey])
            intent.putExtra(NewCarConfigHelper.seriesNameKey, params[NewCarConfigHelper.seriesNameKey])
            intent.putExtra(NewCarConfigHelper.locationsKey, params[NewCarConfigHelper.locationsKey])
            intent.putExtra(NewCarConfigHelper.saleableAreaKey, params[NewCarConfigHelper.saleableAreaKey])
            intent.putExtra(NewCarConfigHelper.priceKey, priceFilter.value)
            // "-1" marks a custom price range. loadFilterConfigs reads this flag back when the
            // screen is opened again with these extras.
            intent.putExtra(NewCarConfigHelper.priceCustomKey, if (priceFilter.isCustom) "-1" else "0")
            intent.putExtra(NewCarConfigHelper.colorKey, colorFilter.value)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    /**
     * 加载筛选配置数据。
     * 包括价格配置、颜色配置，并设置筛选项列表和重置按钮事件。
     */
    private fun loadFilterConfigs() {
        // Each load calls setupFilterList from its own callback. Whichever callback runs second
        // finds both filters set and builds the list, in either order. An empty or null config
        // list leaves that filter unset, so the list never shows and the confirm button stays
        // inert.
        NewCarConfigHelper.loadConfigs(this, NewCarConfigHelper.newCarConfigPriceKey) {
            if (it.isNullOrEmpty()) return@loadConfigs
            // selectSize 1 makes price single-choice. isCustom is restored from the priceCustomKey
            // flag, and the value comes from params.
            priceFilter = NewCarFilter(
                "价格(万)",
                "自定义价格",
                params[NewCarConfigHelper.priceCustomKey] == "-1",
                "请从低到高输入价格",
                params[NewCarConfigHelper.priceKey],
                1,
                it
            )
            setupFilterList()
        }
        NewCarConfigHelper.loadConfigs(this, NewCarConfigHelper.newCarConfigColorKey) {
            if (it.isNullOrEmpty()) return@loadConfigs
            // selectSize equals the config count, which makes colour multi-choice. Its empty desc
            // hides the custom input row for this item.
            colorFilter = NewCarFilter(
                "外观颜色(多选)",
                "",
                false,
                "",
                params[NewCarConfigHelper.colorKey],
                it.size,
                it
            )
            setupFilterList()
        }
        // The reset listener is set again on every load, and a load runs after every reset.
        findViewById<TextView>(R.id.tv_right).text = "重置"
        findViewById<TextView>(R.id.tv_right).onClick { resetParams() }
    }

    /**
     * 判断价格和颜色筛选项是否都已加载
     */
    private fun hasFilters() = ::priceFilter.isInitialized && ::colorFilter.isInitialized

    /**
     * 设置筛选项列表并绑定适配器。
     * 仅在价格和颜色筛选项都已加载时执行设置操作。
     */
    private fun setupFilterList() {
        if (!hasFilters()) return
        // A new adapter is created on every call, so the rows are bound from the current filter
        // objects.
        filterAdapter = RBAdapter<NewCarFilter>(this).setLayoutId(R.layout.item_amoy_car_filter)
            .setItems(arrayListOf(priceFilter, colorFilter))
            .setConverter(this::bindViewData)
        findViewById<RecyclerView>(R.id.rv_car_filter).apply {
            adapter = filterAdapter
            layoutManager = LinearLayoutManager(this@NewCarFilterActivity)
        }
    }

    /**
     * 绑定单个筛选项：标题、自定义价格输入框以及可选标签列表。
     */
    private fun bindViewData(holder: ViewHolderHelper, item: NewCarFilter) {
        holder.setText(R.id.tv_car_filter_title, item.title)
        holder.setText(R.id.tv_car_filter_desc, item.desc)
        val flPriceRange = holder.findView<View>(R.id.ll_car_filter_input)
        // Only a filter with a desc (the price filter in this screen) shows the two input boxes.
        flPriceRange.setVisible(!item.desc.isNullOrBlank())
        val errorHint = holder.findView<TextView>(R.id.tv_car_filter_error)
        errorHint.text = item.hint
        val priceInputMin = holder.findView<RegexEditText>(R.id.ret_input_lower)
        val priceInputMax = holder.findView<RegexEditText>(R.id.ret_input_upper)
        // A custom value in the form "lower-upper" is split back into the boxes. For example,
        // "10-20" gives 10 and 20, and "10-" gives "10" and an empty upper box.
        if (item.isCustom && !item.value.isNullOrBlank()) {
            val split = item.value!!.split("-")
            if (split.size > 1) {
                priceInputMin.setText(split[0])
                priceInputMax.setText(split[1])
            }
        }
        val adapter = RBAdapter<NewCarConfig>(this).setLayoutId(R.layout.item_new_book_car_info)
            .setItems(item.configs)
            .setConverter(object : ItemConverter<NewCarConfig> {
                override fun convert(holder: ViewHolderHelper, tagInfo: NewCarConfig) {
                    // The checked list is rebuilt from item.value on every bind, so the click
                    // handler below works on the selection as it was when this tag was bound.
                    val checked: ArrayList<String> = if (item.value.isNullOrBlank()) arrayListOf()
                    else (item.value.orEmpty().split(",").toCollection(ArrayList()))
                    val title = holder.findView<TextView>(R.id.tv_content)
                    val check = holder.findView<ImageView>(R.id.iv_checked)
                    val key = tagInfo.value
                    if (item.value != null) {
                        title.text = tagInfo.name
                        if (checked.contains(key)) {
                            check.show()
                            title.setTextColor(ContextCompat.getColor(this@NewCarFilterActivity, R.color.orange))
                            title.setBackgroundResource(R.drawable.item_car_book_source_checked)
                        } else {
                            check.hide()
                            title.setTextColor(ContextCompat.getColor(this@NewCarFilterActivity, R.color.text2))
                            title.setBackgroundResource(R.drawable.item_car_book_source_defalt)
                        }
                    }
                    title.onClick {
                        // Clearing the boxes can run the price watchers below, and those watchers
                        // rewrite item.value and isCustom. For that reason, isCustom and the tag's
                        // value are set only after the clearing.
                        priceInputMin.setText("")
                        priceInputMax.setText("")
                        priceInputMin.clearFocus()
                        priceInputMax.clearFocus()
                        UiHelper.hideKeyboardInActivity(this@NewCarFilterActivity)
                        item.isCustom = false

                        // 单选项或“不限”直接替换当前值。
                        if (key == "0" || item.selectSize < 2) {
                            item.value = key
                            return@onClick
                        }

                        // 多选：切换选中状态，全部选中时视为不限。
                        if (checked.contains(key)) checked.remove(key)
                        else {
                            // Picking a specific tag drops the "0" entry, because a concrete
                            // choice replaces no limit.
                            if (checked.contains("0")) {
                                checked.remove("0")
                            }
                            checked.add(key)
                            // When every config but one is picked, the list is cleared and the
                            // value becomes "0". For example, with 4 configs, picking a third tag
                            // makes the size 3 = 4 - 1.
                            if (checked.size == item.configs.size - 1) {
                                checked.clear()
                            }
                        }
                        // An empty list stores "0". Otherwise the picked keys are joined with
                        // commas, e.g. ["a", "b"] gives "a,b".
                        item.value = if (checked.isNullOrEmpty()) "0" else checked.reduce { acc, s -> "$acc,$s" }
                    }
                }

            })
        holder.findView<RecyclerView>(R.id.rv_filter_tag_list).apply {
            this.adapter = adapter
            layoutManager = GridLayoutManager(this@NewCarFilterActivity, 3)
        }
        // The two watchers of this bind share min and max. -1 means the box is empty or its text
        // does not parse as a number. Both start from the current text of the boxes, so a prefilled
        // bound is kept.
        var min = priceInputMin.text.toString().toDoubleOrNull() ?: -1.0
        var max = priceInputMax.text.toString().toDoubleOrNull() ?: -1.0
        val priceRange1 = holder.findView<RelativeLayout>(R.id.rl_price1)
        val priceRange2 = holder.findView<RelativeLayout>(R.id.rl_price2)
        // Each watcher updates only its own bound, then passes both shared bounds to
        // applyCustomRange. It also refreshes the tag list so the tags are bound again against the
        // new value.
        priceInputMin.addTextChangedListener(object : RangeErrorWatcher(priceInputMin, priceInputMin, priceInputMax, errorHint, priceRange1, priceRange2, null) {
            override fun afterTextChanged(s: Editable) {
                min = priceInputMin.text.toString().toDoubleOrNull() ?: -1.0
                applyCustomRange(item, min, max, errorHint)
                adapter.refresh()
                super.afterTextChanged(s)
            }
        })
        priceInputMax.addTextChangedListener(object : RangeErrorWatcher(priceInputMax, priceInputMin, priceInputMax, errorHint, priceRange1, priceRange2, null) {
            override fun afterTextChanged(s: Editable) {
                max = priceInputMax.text.toString().toDoubleOrNull() ?: -1.0
                applyCustomRange(item, min, max, errorHint)
                adapter.refresh()
                super.afterTextChanged(s)
            }

        })
    }

    /**
     * 应用自定义价格区间数据，更新筛选项的值。
     * @param item 筛选项对象
     * @param lower 最小价格，小于 0 表示未填写
     * @param upper 最大价格，小于 0 表示未填写
     * @param hint 错误提示视图
     */
    fun applyCustomRange(item: NewCarFilter, lower: Double, upper: Double, hint: View) {
        // The hint is hidden before the range is worked out, and the watcher calls
        // RangeErrorWatcher.afterTextChanged only after this returns.
        hint.hide()
        item.isCustom = true
        // Upper 30 with an empty lower gives "0-30". Bounds 10 and 30 give "10-30", and 10 with an
        // empty upper gives "10-". Any other pair, such as 30 and 10, or 0 with an empty upper,
        // keeps the previous value while isCustom stays true.
        if (lower < 0 && upper > 0) {
            item.value = "0-${NewCarConfigHelper.formatPrice(upper)}"
        } else if (upper > 0 && lower >= 0 && lower < upper) {
            item.value = "${NewCarConfigHelper.formatPrice(lower)}-${NewCarConfigHelper.formatPrice(upper)}"
        } else if (upper < 0 && lower > 0) {
            item.value = "${NewCarConfigHelper.formatPrice(lower)}-"
        } else if (lower < 0 && upper < 0) {
            // With both boxes empty, the filter goes back to a non-custom "0", meaning no price
            // limit.
            item.isCustom = false
            item.value = "0"
        }
    }

    /**
     * 重置所有筛选参数，恢复初始默认值。
     * 重置完成后刷新筛选标签并重新加载配置。
     */
    private fun resetParams() {
        // The city lists are set to blank instead of being removed, and updateMenuLabels treats
        // both cases alike. resetFilterLabelsAndLoad then rebuilds the labels, listeners and
        // filters from these defaults.
        params[NewCarConfigHelper.brandIdKey] = "0"
        params[NewCarConfigHelper.brandNameKey] = ""
        params[NewCarConfigHelper.seriesIdKey] = "0"
        params[NewCarConfigHelper.seriesNameKey] = ""
        params[NewCarConfigHelper.locationsKey] = ""
        params[NewCarConfigHelper.saleableAreaKey] = ""
        params[NewCarConfigHelper.priceKey] = "0"
        params[NewCarConfigHelper.colorKey] = "0"
        params[NewCarConfigHelper.priceCustomKey] = "0"
        resetFilterLabelsAndLoad()
    }
}
