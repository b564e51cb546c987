/*
 * Lets the user pick one region, or in multi-select mode a capped set of regions. The choices come
 * from a letter-sectioned province list, a pop-up city list per province, a located-city row and
 * an optional grid of recent picks, and the result goes back to the caller as activity result
 * extras. Intent extras read in onCreate fix the mode flags before any view is built.
 * selectedCities is the shared state read by the pop-up adapter, the province count badges, the
 * selected-city strip and the slide bar letters, so each change to it is followed by
 * refreshSelectedView and/or notifyDataSetChanged. Single picks end in returnCityResult with one
 * CityInfo; multi picks end in sendSelectedCities with an ArrayList copy.
 */
package com.ralrevel.toc.module.selector

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.BaseAdapter
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager

import cn.com.chinatelecom.account.api.CtAuth

import com.privetor.activity.BaseActivity
import com.privetor.activity.R
import com.privetor.adapter.baseAdapter.AbstractListAdapter
import com.privetor.adapter.baseAdapter.CommonViewHolder
import com.privetor.adapter.baseAdapter.RPAdapter
import com.privetor.adapter.baseAdapter.SimpleListAdapter
import com.privetor.adapter.holder.PositionedItemConverter
import com.privetor.adapter.holder.ViewHolderHelper
import com.privetor.data.CityInfo
import com.privetor.data.Data
import com.privetor.data.DataLoader
import com.privetor.data.ProvinceInfo
import com.privetor.util.JsonUtils
import com.privetor.util.PrefsUtils
import com.ralrevel.toc.util.StringUtils
import com.ralrevel.toc.util.getColorCompat
import com.ralrevel.toc.util.hide
import com.ralrevel.toc.util.ifElse
import com.ralrevel.toc.util.removeMatching
import com.ralrevel.toc.util.show
import com.ralrevel.toc.util.gson.hasWildcard
import com.ralrevel.toc.util.gson.removeWildcards
import com.google.gson.Gson

import java.lang.reflect.ParameterizedType

import kotlinx.android.synthetic.main.activity_city_selector.*
import kotlinx.android.synthetic.main.layout_city_header.*

import org.jetbrains.anko.dip
import org.jetbrains.anko.sdk25.coroutines.onClick

/**
 * 城市选择界面
 */
class CitySelectorActivity : BaseActivity() {

    private var hasBaseCity = false//是否有全省（默认没有）
    private var showRecently = false//是否显示最近搜索
    /**
     * Insertion-ordered set, so the returned list and the selected strip keep the order in which
     * entries were added; contains and remove rely on CityInfo equality.
     */
    var selectedCities = LinkedHashSet<CityInfo>()
    var choseMore = false //是否多选
    var showPlate = false//是否显示车牌号
    /**
     * Cap checked by isSelectionFull; read from the intent, defaulting to DEFAULT_MAX_CITY_NUMS
     * (10).
     */
    private var maxCityNums = 0

    private lateinit var cityAdapter: CityAdapter

    /**
     * Created on the first showCityPopup call and reused afterwards; only its adapter's items
     * change from one province to the next.
     */
    var popupWindow: PopupWindow? = null
    var popupAdapter: AbstractListAdapter<CityInfo>? = null
    private var showCountry = true//是否显示全国

    lateinit var headerLayout: LinearLayout
    lateinit var selectedAdapter: SimpleListAdapter<CityInfo>

    /**
     * Copy of selectedCities given to selectedAdapter, refilled by refreshSelectedView and checked
     * by getSlideBarLetters to decide whether the 已 entry appears.
     */
    private val selectedSnapshot = ArrayList<CityInfo>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_city_selector)
        setupTitleBar("选择地区", R.drawable.nav_close_black, 0)

        // The flags are read first because restoreSelectedCities, the pop-up and both adapters
        // consult them; showPlate defaults to true while the other flags default to false.
        hasBaseCity = intent.getBooleanExtra(EXTRA_HAS_BASE_CITY, false)
        showRecently = intent.getBooleanExtra(EXTRA_SHOW_RECENTLY, false)
        choseMore = intent.getBooleanExtra(EXTRA_CHOSE_MORE, false)
        showPlate = intent.getBooleanExtra(EXTRA_SHOW_PLATE, true)
        maxCityNums = intent.getIntExtra(EXTRA_MAX_CITY_NUMS, DEFAULT_MAX_CITY_NUMS)
        showCountry = intent.getBooleanExtra(EXTRA_SHOW_COUNTRY, false)

        // Inflated against province_list without attaching, then added as a non-selectable header
        // view, which occupies list position 0 and shifts every CityAdapter position by one.
        headerLayout = layoutInflater.inflate(R.layout.layout_city_header, province_list, false) as LinearLayout

        province_list.addHeaderView(headerLayout, null, false)

        // Both stay hidden until refreshSelectedView finds a non-empty selection in multi-select
        // mode.
        tv_select_title.hide()
        nsg_selected_city.hide()

        selectedAdapter = SimpleListAdapter<CityInfo>(this).setLayoutId(R.layout.item_selected_city)
                .setConverter(this::bindViewData)
        nsg_selected_city.adapter = selectedAdapter

        // restoreSelectedCities must run after selectedAdapter is assigned above, because it ends
        // with refreshSelectedView.
        if (choseMore) {
            tv_right.show()
            tv_right.text = "确定"
            tv_right.setOnClickListener { sendSelectedCities() }
            restoreSelectedCities()
        }
        icon1.setOnClickListener {
            finish()
        }
        loadNearCities()

        tv_gps.text = dataLoader.initCity
        // With no known city the tap starts locating instead; a name that Data.getCityInfo cannot
        // resolve makes the tap do nothing.
        ll_gps_city.onClick {
            val mCurrentCity = dataLoader.initCity
            if (StringUtils.isEmpty(mCurrentCity)) {
                locateCity()
                return@onClick
            }

            val info = Data.getCityInfo(mCurrentCity)
            if (info != null) {
                if (choseMore) {
                    // Picking the located city replaces the whole multi selection and returns at
                    // once.
                    selectedCities.clear()
                    selectedCities.add(info)
                    sendSelectedCities()
                } else {
                    returnCityResult(info)
                }
            }

        }
        val provinces = ArrayList<ProvinceInfo>()
        // The optional nationwide row goes first with provinceId 0 and letter #, so CityAdapter
        // opens a # section before the real provinces.
        if (showCountry) {
            val p = ProvinceInfo()
            p.provinceId = 0
            p.sld = "#"
            p.provinceName = "全国"
            provinces.add(p)
        }
        provinces.addAll(Data.getProvinces())

        cityAdapter = CityAdapter(this, provinces)
        province_list.adapter = cityAdapter
        // The position minus one skips the header view; header rows are disabled by
        // CityAdapter.isEnabled, so the cast to ProvinceInfo only sees province rows.
        province_list.setOnItemClickListener { _, _, position, _ ->
            val provinceInfo = cityAdapter.getItem(position - 1) as ProvinceInfo

            val cities = ArrayList<CityInfo>()
            // cityList may be null; copying it into a new list lets the whole-province entry be
            // inserted without changing provinceInfo.cityList.
            if (provinceInfo.cityList != null)
                cities.addAll(provinceInfo.cityList)

            // A province with no cities is returned as a nationwide pick (id 0, provinceId 0); in
            // multi mode it replaces the selection and sends it at once.
            if (cities.isEmpty()) {
                val information = CityInfo()
                information.initial = "#"
                information.provinceId = 0
                information.provinceName = "全国"
                information.cityName = "全国"
                information.id = 0
                if (choseMore) {
                    selectedCities.clear()
                    selectedCities.add(information)
                    sendSelectedCities()
                    return@setOnItemClickListener
                }
                returnCityResult(information)

            } else if (cities.size > 1) {
                // With hasBaseCity a whole-province entry (id 0, this provinceId) is put first; in
                // multi mode choosing it replaces that province's individual cities.
                if (hasBaseCity) {
                    val information = CityInfo()
                    information.initial = "#"
                    information.provinceId = provinceInfo.provinceId
                    information.provinceName = provinceInfo.provinceName
                    information.cityName = "全省"
                    information.id = 0

                    cities.add(0, information)
                }
                showCityPopup(cities)
            } else if (cities.size == 1) {
                // In multi mode a single city still opens the pop-up so it can be toggled instead
                // of returned.
                if (choseMore) {
                    showCityPopup(cities)
                    return@setOnItemClickListener
                }
                val information = cities[0]
                returnCityResult(information)
            }
        }

        // Runs after cityAdapter is assigned, since the slide bar listener calls
        // getPositionForLetter.
        setupSlideBar()
        tv_reset_city.onClick {
            locateCity()
        }

    }

    /**
     * Converter for the selected strip: entries with id 0 (nationwide or whole province) show the
     * province name, others the city name; tapping an entry deselects it and redraws the strip and
     * slide bar.
     */
    fun bindViewData(holder: ViewHolderHelper, item: CityInfo) {
        if (item.id == 0) {
            holder.setText(R.id.tv_porn, item.provinceName)
        } else {
            holder.setText(R.id.tv_porn, item.cityName)
        }
        holder.itemView.onClick {
            removeSelectedCity(item)
            refreshSelectedView()
        }
    }

    /**
     * 重新定位
     */
    fun locateCity() {
        // The result arrives as a Handler message; on success msg.obj holds the city name, and a
        // name unknown to Data is ignored without a toast.
        DataLoader.getInstance(this).getLocationCity(this, object : Handler() {
            override fun handleMessage(msg: Message?) {

                when (msg?.what) {
                    // 定位成功
                    DataLoader.GET_LOCATION_SUCCESS -> {
                        val cityName = msg.obj as String

                        val information = Data.getCityInfo(cityName) ?: return
                        showToast("定位到$cityName")
                        if (choseMore) {
                            selectedCities.clear()
                            selectedCities.add(information)
                            sendSelectedCities()
                        } else returnCityResult(information)
                    }
                    // 定位失败
                    DataLoader.GET_LOCATION_FAIL -> showToast("获取位置失败")
                }
            }
        })

    }

    /**
     * Rebuilds each passed-in entry from its id and provinceId only, taking names from Data: id 0
     * with provinceId 0 becomes nationwide, id 0 alone the whole province, anything else a single
     * city; for example {id 0, provinceId 5} becomes a whole-province entry named after province
     * 5.
     */
    private fun restoreSelectedCities() {
        val selectedList: ArrayList<CityInfo>? = intent.getParcelableArrayListExtra(EXTRA_SELECTED_LIST)
        // Returning here skips refreshSelectedView, so the strip stays hidden when nothing was
        // passed.
        if (selectedList.isNullOrEmpty()) return
        selectedList.forEach {
            val cityInfo = CityInfo()
            cityInfo.id = it.id
            cityInfo.provinceId = it.provinceId
            if (cityInfo.id == 0 && cityInfo.provinceId == 0) {
                cityInfo.provinceName = "全国"
                cityInfo.cityName = "全国"
                selectedCities.add(cityInfo)
            } else if (cityInfo.id == 0) {
                cityInfo.provinceName = Data.getProvinceName(cityInfo.provinceId)
                cityInfo.cityName = "全省"
                selectedCities.add(cityInfo)
            } else {
                cityInfo.provinceName = Data.getProvinceName(cityInfo.provinceId)
                cityInfo.cityName = Data.getCityName(cityInfo.id)
                selectedCities.add(cityInfo)
            }
        }
        refreshSelectedView()
    }

    /**
     * Sends a copy of the set under EXTRA_CITY_LIST, dismisses the pop-up if it exists and closes;
     * an empty selection is sent as an empty list.
     */
    private fun sendSelectedCities() {
        val selected = copySelectedCities()
        val aIntent = Intent()
        aIntent.putExtra(EXTRA_CITY_LIST, selected)
        setResult(Activity.RESULT_OK, aIntent)
        popupWindow?.dismiss()
        finish()
    }

    private fun copySelectedCities(): ArrayList<CityInfo> {
        return ArrayList(selectedCities)
    }

    /**
     * Only notifies the two lists; callers must also call refreshSelectedView to update the strip
     * and slide bar, as bindViewData does.
     */
    private fun removeSelectedCity(info: CityInfo) {
        selectedCities.remove(info)
        popupAdapter?.notifyDataSetChanged()
        cityAdapter.notifyDataSetChanged()
    }

    /**
     * The single place where the strip's visibility and contents and the slide bar letters are
     * brought in line with selectedCities; the snapshot must be filled before getSlideBarLetters
     * reads it.
     */
    private fun refreshSelectedView() {
        selectedSnapshot.clear()
        selectedSnapshot.addAll(copySelectedCities())

        if (selectedSnapshot.isNotEmpty() && choseMore) {
            tv_select_title.show()
            nsg_selected_city.show()
        } else {
            tv_select_title.hide()
            nsg_selected_city.hide()
        }

        selectedAdapter.setItems(selectedSnapshot)
        nsg_selected_city.adapter = selectedAdapter
        slide_bar.setLetters(getSlideBarLetters())
    }

    private fun setupSlideBar() {
        // Touch or drag on a letter: 已 jumps to the top, 定 scrolls so the location title lines up,
        // and any other letter goes to its section header plus one for the header view; a letter
        // missing from the index maps to 0 and so to position 1.
        slide_bar.setOnTouchLetterChangeListenner { event, s ->
            when (event.action) {
                MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                    if ("已" == s) {
                        province_list.setSelection(0)
                    } else if ("定" == s) {
                        province_list.smoothScrollToPositionFromTop(0, -tv_location_title.top)
                    } else
                        province_list.setSelection(cityAdapter.getPositionForLetter(s) + 1)
                }
            }
        }
        slide_bar.setLetters(getSlideBarLetters())
    }

    /**
     * Builds the index in display order: distinct province letters in first-seen order, then #
     * when the nationwide row is shown, then 定, then 已 only in multi mode with a non-empty
     * snapshot; letters A and B with all options give 已, 定, #, A, B.
     */
    private fun getSlideBarLetters(): Array<String> {
        val provinceInfoList = Data.getProvinces()
        val letters = LinkedHashSet(provinceInfoList.map { it.sld }).toMutableList()
        if (showCountry) letters.add(0, "#")
        letters.add(0, "定")
        if (choseMore && selectedSnapshot.isNotEmpty())
            letters.add(0, "已")
        return letters.toTypedArray()
    }

    private fun showCityPopup(cities: List<CityInfo>) {

        val view = layoutInflater.inflate(R.layout.pop_cityinfo_layout, null, false)
        if (popupWindow == null) {
            // Two thirds of the screen wide and as tall as the province list; it is shown one
            // third in from the left below header_rl, so it covers the right part of the list.
            popupWindow = PopupWindow(view, (resources.displayMetrics.widthPixels * 2f / 3 + 0.5).toInt(), province_list.height)
            popupWindow!!.animationStyle = R.style.pop_cityinfo_anim
            popupWindow!!.isOutsideTouchable = true
            popupWindow!!.update()
            // The adapter is built only once, with the first city list, so later calls rely on
            // setItems below to swap in the current province.
            popupAdapter = object : AbstractListAdapter<CityInfo>(this, cities, R.layout.item_city_listview_layout) {
                // Hides the plate column when a list holds one city; recomputed in setItems
                // because the same adapter serves every province.
                private var singleItem = false

                init {
                    singleItem = items?.size == 1
                }

                override fun setItems(items: List<CityInfo>?) {
                    singleItem = items?.size == 1
                    super.setItems(items)
                }

                override fun convert(holder: CommonViewHolder, item: CityInfo) {
                    holder.setText(R.id.text, item.cityName)

                    if (!showPlate || singleItem) {
                        holder.getView<View>(R.id.plate).visibility = View.GONE
                    } else {
                        holder.setText(R.id.plate, item.plate_prefix)
                        holder.getView<View>(R.id.plate).visibility = View.VISIBLE
                    }

                    // Selected entries get orange text and a check mark; the else branch resets
                    // colours and hides the check because rows are recycled.
                    if (choseMore) {
                        if (selectedCities.contains(item)) {
                            (holder.getView<View>(R.id.text) as TextView).setTextColor(getColorCompat(R.color.orange))
                            (holder.getView<View>(R.id.plate) as TextView).setTextColor(getColorCompat(R.color.orange))
                            holder.getView<View>(R.id.check).visibility = View.VISIBLE
                        } else {
                            (holder.getView<View>(R.id.text) as TextView).setTextColor(getColorCompat(R.color.gray_333333))
                            (holder.getView<View>(R.id.plate) as TextView).setTextColor(getColorCompat(R.color.gray_999999))
                            holder.getView<View>(R.id.check).visibility = View.GONE
                        }
                        // A selected entry is removed. A whole-province entry replaces all that
                        // province's entries and is refused only if none were selected and the cap
                        // is reached. A city is refused at the cap and drops its province's
                        // whole-province entry. With a cap of 10, 10 selected and three from
                        // province 3, choosing province 3's whole-province entry leaves 8.
                        holder.itemView.setOnClickListener {
                            if (selectedCities.contains(item)) {
                                selectedCities.remove(item)
                            } else if (item.id == 0) {
                                val old = selectedCities.filter { it.provinceId == item.provinceId }
                                if (old.isEmpty() && isSelectionFull()) {
                                    showToast("最多选择${maxCityNums}个地区")
                                    return@setOnClickListener
                                }
                                val map = LinkedHashMap<Int, CityInfo>()
                                map[item.id] = item
                                selectedCities.removeMatching { it.provinceId == item.provinceId }
                                selectedCities.add(item)
                            } else {
                                if (isSelectionFull()) {
                                    showToast("最多选择${maxCityNums}个地区")
                                    return@setOnClickListener
                                }
                                // This keeps a whole-province entry and cities of the same
                                // province from being held together.
                                selectedCities.removeMatching { it.provinceId == item.provinceId && it.id == 0 }
                                selectedCities.add(item)
                            }
                            refreshSelectedView()
                            popupAdapter?.notifyDataSetChanged()
                            cityAdapter.notifyDataSetChanged()
                        }
                    } else {
                        // Single-select mode returns the tapped city and closes the pop-up.
                        holder.itemView.setOnClickListener {
                            returnCityResult(item)
                            popupWindow!!.dismiss()
                        }
                    }
                }
            }
            val listView = view.findViewById<View>(R.id.listview) as ListView
            listView.adapter = popupAdapter
            val back = view.findViewById<View>(R.id.back_layout)
            back.setOnClickListener { popupWindow!!.dismiss() }
        }
        // Both branches load the current cities; the window is only shown when it is not already
        // on screen.
        if (popupWindow!!.isShowing) {
            popupAdapter?.setItems(cities)
        } else {
            popupAdapter?.setItems(cities)
            popupWindow!!.showAsDropDown(header_rl, (resources.displayMetrics.widthPixels * 1f / 3 + 0.5).toInt(), 0)
        }

    }

    /**
     * Before counting, this removes every entry with provinceId 0, which the nationwide entries
     * built here use, so adding a region drops an earlier nationwide pick; true once the remaining
     * count reaches maxCityNums.
     */
    private fun isSelectionFull(): Boolean {
        selectedCities.removeMatching { it.provinceId == 0 }
        return selectedCities.size >= maxCityNums
    }

    /**
     * 选城后的返回
     */
    private fun returnCityResult(info: CityInfo) {
        // Nationwide picks (provinceId 0) are never written to history; the cast picks the
        // Parcelable overload of putExtra.
        if (showRecently && info.provinceId != 0)
            saveRecentCity(info)
        val intent = Intent()
        intent.putExtra(EXTRA_CITY_INFO, info as Parcelable)
        setResult(RESULT_OK, intent)
        finish()
    }

    /**
     * 加载最近选择的城市
     */
    private fun loadNearCities() {
        if (showRecently) {
            // History is JSON under the key city_selector_his, and a missing value parses as an
            // empty list; for a parameterized type with a wildcard only the raw type is passed to
            // Gson, otherwise the result of removeWildcards.
            val json = PrefsUtils.getString3(this, "city_selector_his") ?: "[]"
            val type = CityListTypeToken().type
            val rawType = if (type is ParameterizedType && hasWildcard(type)) type.rawType else removeWildcards(type)
            val nearCities: ArrayList<CityInfo> = Gson().fromJson(json, rawType)

            // The label and the grid are only shown when there is at least one recent entry.
            if (nearCities.isEmpty())
                return
            near_lable.show()
            rv_near_city.show()
            rv_near_city.layoutManager = GridLayoutManager(this, 3)
            // Three columns; each cell returns its city through returnCityResult, the single-pick
            // path, whatever choseMore is.
            rv_near_city.adapter = RPAdapter<CityInfo>(CtAuth.mContext).setItems(nearCities)
                    .setLayoutId(R.layout.item_near_city)
                    .setConverter(object : PositionedItemConverter<CityInfo> {
                        override fun convert(holder: ViewHolderHelper, item: CityInfo, position: Int) {
                            holder.setText(R.id.tv_city_name, ifElse(item.id == 0, item.provinceName, item.cityName))
                            holder.itemView.onClick {
                                returnCityResult(item)
                            }
                        }
                    })
        }
    }

    /**
     * 保存最近城市(选择了城市才保存)
     */
    private fun saveRecentCity(info: CityInfo) {
        // Most recent first, without duplicates, at most six: an equal entry is removed, the city
        // is put at index 0 and only indices 0 to 5 are kept. History A–F plus D gives
        // D,A,B,C,E,F; plus G gives G,A,B,C,D,E.
        if (showRecently) {
            val oldData = PrefsUtils.getString3(CtAuth.mContext, "city_selector_his") ?: "[]"
            val type = HistoryTypeToken().type
            val rawType = if (type is ParameterizedType && hasWildcard(type)) type.rawType else removeWildcards(type)
            val nearCities: ArrayList<CityInfo> = Gson().fromJson(oldData, rawType)
            val saveCount = 6
            if (nearCities.contains(info)) nearCities.remove(info)
            nearCities.add(0, info)
            val toStore: List<CityInfo> = nearCities.filterIndexed { inx, _ -> inx < saveCount }
            PrefsUtils.putString(CtAuth.mContext, "city_selector_his", JsonUtils.listToJson(toStore))
        }
    }

    /**
     * Flattens provinces into a sectioned list by adding a header row whenever the letter changes,
     * and records each header's position in letterIndex. Input letters #,A,A,B give [#,
     * nationwide, A, p1, p2, B, p3] with A at 2 and B at 5; a letter that reappears later gets a
     * second header and the map keeps the later position.
     */
    inner class CityAdapter(context: Context, list: List<ProvinceInfo>) : BaseAdapter() {

        private val inflater: LayoutInflater = LayoutInflater.from(context)

        private val items: ArrayList<CityAdapterItem>
        private val letterIndex: HashMap<String, Int>
        private val letters: ArrayList<String>

        init {

            items = ArrayList()
            letters = ArrayList()
            letterIndex = HashMap()
            // A one-province list gets no header and no letters.
            if (list.size == 1) {
                items.add(CityAdapterItem(list[0], TYPE_ITEM))
            } else {
                var letter: String
                var preLetter = ""
                for (i in list.indices) {
                    letter = list[i].sld
                    if (letter != preLetter) {
                        letters.add(letter)
                        letterIndex[letter] = items.size
                        items.add(CityAdapterItem(letter, TYPE_HEADER))
                        preLetter = letter
                    }
                    items.add(CityAdapterItem(list[i], TYPE_ITEM))
                }
            }

        }

        override fun getCount(): Int {
            return items.size
        }

        override fun getItem(position: Int): Any? {
            // Out-of-range positions give null; a header row's value is its letter String and a
            // province row's value is a ProvinceInfo.
            return if (position in 0 until count) items[position].value else null
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getViewTypeCount(): Int {
            return 2
        }

        override fun getItemViewType(position: Int): Int {
            // Out-of-range positions report the header type, so isEnabled treats them as disabled.
            return if (position in 0 until count) items[position].type else TYPE_HEADER
        }

        override fun areAllItemsEnabled(): Boolean {
            return false
        }

        override fun isEnabled(position: Int): Boolean {
            return getItemViewType(position) != TYPE_HEADER
        }

        fun getPositionForLetter(letter: String): Int {
            // A letter without a section maps to position 0.
            return letterIndex[letter] ?: 0

        }

        internal inner class ViewHolder {
            var titleView: TextView? = null
            var countView: TextView? = null
        }

        /**
         * value is a String for headers and a ProvinceInfo for items, matching type.
         */
        private inner class CityAdapterItem internal constructor(internal var value: Any, internal var type: Int)

        /**
         * With two view types ListView only recycles a view of the same type, so the holder read
         * from the tag matches the branch below.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
            var convertView = convertView
            val type = getItemViewType(position)

            val holder: ViewHolder
            if (convertView == null) {

                holder = ViewHolder()
                when (type) {

                    TYPE_HEADER -> {
                        convertView = inflater.inflate(R.layout.listview_item_header, null)
                        holder.titleView = convertView!!.findViewById<View>(R.id.categorytitle) as TextView

                        holder.titleView!!.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dip(30f))
                        convertView.tag = holder
                    }
                    TYPE_ITEM -> {
                        convertView = inflater.inflate(R.layout.item_city_prove_layout, null)
                        convertView!!.setBackgroundColor(Color.WHITE)
                        convertView.layoutParams = AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dip(42f))
                        holder.titleView = convertView.findViewById<View>(R.id.tv_porn) as TextView
                        holder.countView = convertView.findViewById<View>(R.id.tv_count) as TextView
                        convertView.tag = holder
                    }
                }

            } else {
                holder = convertView.tag as ViewHolder
            }

            when (type) {
                TYPE_HEADER -> {

                    val key = getItem(position) as String
                    holder.titleView!!.text = key
                }
                TYPE_ITEM -> {

                    val info = getItem(position) as ProvinceInfo
                    holder.titleView!!.text = info.provinceName

                    // In multi mode the badge counts the selected entries with this provinceId,
                    // where a whole-province entry counts as one; otherwise it is left as
                    // inflated.
                    if (choseMore) {
                        val allCities = selectedCities.filter { it.provinceId == info.provinceId }
                        if (allCities.isEmpty())
                            holder.countView!!.visibility = View.GONE
                        else {
                            holder.countView!!.visibility = View.VISIBLE
                            holder.countView!!.text = allCities.size.toString()
                        }
                    }
                }
            }


            return convertView
        }

    }

    companion object {
        const val EXTRA_CITY_INFO = "city_info"
        const val EXTRA_CITY_LIST = "city_list"
        /**
         * View type values used by CityAdapter; they must stay within 0 until getViewTypeCount
         * (2).
         */
        private val TYPE_HEADER = 0
        private val TYPE_ITEM = 1

        const val EXTRA_HAS_BASE_CITY = "hasBaseCity"
        const val EXTRA_SHOW_RECENTLY = "showRecently"
        const val EXTRA_CHOSE_MORE = "choseMore"
        const val EXTRA_SHOW_PLATE = "showPlate"
        const val EXTRA_MAX_CITY_NUMS = "maxCityNums"
        const val EXTRA_SHOW_COUNTRY = "showCountry"
        const val EXTRA_SELECTED_LIST = "selected_list"
        private const val DEFAULT_MAX_CITY_NUMS = 10
        private const val SELECTED_LETTER = "已"
        private const val LOCATION_LETTER = "定"
    }
}
