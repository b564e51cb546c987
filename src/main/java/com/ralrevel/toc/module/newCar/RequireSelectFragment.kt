/*
 * Builds a choose-by-requirements car filter screen where the user narrows level, price, engine
 * displacement and two list filters, and each change re-queries how many car models match. The
 * choices live in levelInfo, selectedPrice, literParam and filters. buildParams turns them into
 * one request map, which both loadCarCount and the confirm button use, so the count shown matches
 * the results opened. Price can come either from the option grid or from the min/max fields, and
 * the two paths overwrite each other through selectedPrice. onViewReady wires every view and fills
 * filters, and onFirstShow then sends the first count with the defaults.
 */
package com.ralrevel.toc.module.newCar

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.privetor.activity.CarTypeActivity
import com.privetor.activity.R
import com.privetor.activity.SelectResultActivity
import com.privetor.adapter.baseAdapter.RBAdapter
import com.privetor.adapter.baseAdapter.SimpleListAdapter
import com.privetor.adapter.holder.ItemConverter
import com.privetor.adapter.holder.ViewHolderHelper
import com.privetor.api.ApiClient
import com.privetor.component.FilterRangeSeekBar
import com.privetor.component.NoScrollGridView
import com.privetor.data.Constant
import com.privetor.data.Data
import com.privetor.data.DataLoader
import com.privetor.data.FilterItem
import com.privetor.data.TwoInfo
import com.privetor.fragment.BaseFragment
import com.privetor.net.HttpHelper
import com.privetor.util.CommonUtils
import com.privetor.util.UiHelper
import com.ralrevel.toc.component.SelectListView
import com.ralrevel.toc.tracking.Tracker
import com.ralrevel.toc.util.bindToFragment
import com.ralrevel.toc.util.gone
import com.ralrevel.toc.util.visible
import com.google.gson.JsonObject
import java.math.BigDecimal
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.json.JSONException
import org.json.JSONObject

/**
 *@Description:需求选车fragmnet
 */
class RequireSelectFragment : BaseFragment() {
    /**
     * Lower and upper bounds of the displacement seek bar. A range exactly equal to these two
     * values means no displacement filter, so literParam stays empty.
     */
    var minLiter: Int = 0
    var maxLiter: Int = 5
    /**
     * Chosen level. main is shown in tv_level and attach is sent as the level param, where an
     * empty attach means any level.
     */
    private var levelInfo = TwoInfo("不限级别", "")
    /**
     * Price grid options. attach is the request value in 万: either 'low-high', a single lower
     * bound such as '80' for 80万以上, or empty for no limit.
     */
    private val priceOptions = listOf(
        TwoInfo("不限", ""),
        TwoInfo("8万以下", "0-8"),
        TwoInfo("8-12万", "8-12"),
        TwoInfo("12-18万", "12-18"),
        TwoInfo("18-25万", "18-25"),
        TwoInfo("25-40万", "25-40"),
        TwoInfo("40-80万", "40-80"),
        TwoInfo("80万以上", "80")
    )
    /**
     * List filters keyed by their display title. The linked map keeps insertion order, which fixes
     * both the row order and the field order in buildSummary. The adapter rows hold these same
     * FilterItem objects, so selections written by a row are read here.
     */
    private val filters = linkedMapOf<String, FilterItem>()
    /**
     * Displacement request value. It is empty for no limit, '1.5' for 1.5L and up, or '1.0-2.0'
     * for a closed range. Only the seek bar listener and reset set it.
     */
    private var literParam: String = ""
    /**
     * Created on first use, when gv_single receives it in onViewReady. Each cell is drawn by
     * bindPriceItem, so notifyDataSetChanged is enough to move the highlight after selectedPrice
     * changes.
     */
    private val priceAdapter by lazy {
        SimpleListAdapter<TwoInfo>(
            context,
            priceOptions,
            R.layout.item_new_book_car_info
        )
            .setConverter(object : ItemConverter<TwoInfo> {
                override fun convert(holder: ViewHolderHelper, item: TwoInfo) {
                    bindPriceItem(holder, item)
                }
            })
    }
    /**
     * Current price choice, compared only by attach. A typed min/max range is stored with an empty
     * main, so if its attach equals a grid option such as '8-12', that cell lights up.
     */
    private var selectedPrice: TwoInfo = TwoInfo("不限", "")

    override fun createContentView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedState: Bundle?,
    ): View? {
        return inflater?.inflate(R.layout.fragment_require_select, container, false)
    }

    override fun onViewReady() {
        requireView().findViewById<LinearLayout>(R.id.ll_level).onClick {
            // pick a level in CarTypeActivity and read the chosen one back from the result
            activity?.let { context ->
                com.branerio.result.RxKtResult.with(context)
                    .start(Intent(context, CarTypeActivity::class.java), "select" to levelInfo)
                    ?.subscribe({
                        // The returned 'info' extra replaces levelInfo before loadCarCount runs,
                        // so the count already uses the new level.
                        levelInfo = it.getSerializableExtra("info") as TwoInfo
                        requireView().findViewById<TextView>(R.id.tv_level).text = levelInfo.main
                        loadCarCount()
                    }, {
                        it.printStackTrace()
                    })
                    ?.bindToFragment(this@RequireSelectFragment)
            }
        }
        requireView().findViewById<NoScrollGridView>(R.id.gv_single).adapter = priceAdapter
        // Both helpers register themselves on the min and max fields in their init blocks, so
        // constructing them is enough and no reference needs to be kept.
        EditorActionListener(
            requireView().findViewById<EditText>(R.id.min),
            requireView().findViewById<EditText>(R.id.max)
        )
        RangeTextWatcher(
            requireView().findViewById<EditText>(R.id.min),
            requireView().findViewById<EditText>(R.id.max),
            requireView().findViewById<TextView>(R.id.tv_filter_error)
        )

        // Entries must be in the map before the adapter below copies filters.values into a new
        // list. Entries added later would not appear as rows.
        filters["产地"] = FilterItem(Constant.bookMadeItem, "birth_location", "产地")
        filters["排放标准"] = FilterItem(Constant.newCarBookStandardItem, "ds", "排放标准")


        requireView().findViewById<RecyclerView>(R.id.rv_list).layoutManager =
            object : LinearLayoutManager(context) {
                override fun canScrollVertically(): Boolean = false
            }
        requireView().findViewById<RecyclerView>(R.id.rv_list).adapter =
            RBAdapter<FilterItem>(context)
                .setLayoutId(R.layout.item_new_car_filter_layout)
                .setItems(ArrayList(filters.values))
                .setConverter(object : ItemConverter<FilterItem> {
                    override fun convert(holder: ViewHolderHelper, item: FilterItem) {
                        holder.findView<SelectListView>(R.id.select_list).apply {
                            setTitle(item.title)
                                .setData(item.list)
                                .setMode(item.selectedMode)
                                .onSelectedChangeListener = (object :
                                    SelectListView.OnSelectedChangeListener {
                                    // When byUser is false, the selection is still copied into the
                                    // FilterItem but no count request is sent. This means
                                    // restoring a row during binding does not query the server.
                                    override fun onChange(byUser: Boolean) {
                                        item.selectedNames = getSelectedName()
                                        item.selectedValues = getSelectedValue()
                                        if (byUser) {
                                            loadCarCount()
                                        }
                                    }
                                })
                            // Restores a row from its FilterItem, preferring values over names.
                            // After reset both are null, so the else branch clears the row.
                            when {
                                CommonUtils.isNotEmpty(item.selectedValues) -> setSelectedValue(
                                    item.selectedValues
                                )
                                CommonUtils.isNotEmpty(item.selectedNames) -> setSelectedName(
                                    item.selectedNames
                                )
                                else -> setSelectedValue(null)
                            }
                        }
                    }
                })
        requireView().findViewById<FilterRangeSeekBar>(R.id.range_liter)
            .setValue(minLiter.toFloat(), maxLiter.toFloat())
        requireView().findViewById<FilterRangeSeekBar>(R.id.range_liter).setOnRangeChangedListener(
            object :
                FilterRangeSeekBar.OnRangeChangedListener {
                var minRange = 0f
                var maxRange = 0f
                // Keep the rounded range at drag start so onStopTrackingTouch can tell whether the
                // drag changed anything.
                override fun onStartTrackingTouch(view: FilterRangeSeekBar) {
                    val range = view.currentRange
                    minRange = CommonUtils.roundOneDecimalF(range[0])
                    maxRange = CommonUtils.roundOneDecimalF(range[1])
                }

                override fun onRangeChanged(
                    view: FilterRangeSeekBar,
                    min: Float,
                    max: Float,
                ) {
                    val minF = CommonUtils.roundOneDecimalF(min)
                    val maxF = CommonUtils.roundOneDecimalF(max)
                    // A full span after rounding shows 不限 in gray and clears literParam. No
                    // request is sent here; onStopTrackingTouch decides that.
                    if (minF == minLiter.toFloat() && maxF == maxLiter.toFloat()) {
                        requireView().findViewById<TextView>(R.id.car_liter).text = "不限"
                        requireView().findViewById<TextView>(R.id.car_liter)
                            .setTextColor(resources.getColor(R.color.gray_666666))
                        literParam = ""
                        return
                    }
                    // With the default bounds 0..5, dragging to 1.5..5 gives '1.5', labelled
                    // 1.5L以上. Dragging to 0..2 gives '0.0-2.0', labelled 2.0L以内. Dragging to 1..2
                    // gives '1.0-2.0', labelled 1.0-2.0L.
                    literParam = when {
                        maxF == maxLiter.toFloat() -> minF.toString()
                        else -> "$minF-$maxF"
                    }
                    val literText = literLabel(literParam)
                    requireView().findViewById<TextView>(R.id.car_liter)
                        .setTextColor(resources.getColor(R.color.yellow_ff6600))
                    requireView().findViewById<TextView>(R.id.car_liter).text = literText
                }

                override fun onStopTrackingTouch(view: FilterRangeSeekBar) {
                    val range = view.currentRange
                    val minF = CommonUtils.roundOneDecimalF(range[0])
                    val maxF = CommonUtils.roundOneDecimalF(range[1])
                    // A drag that ends where it started, after rounding, sends no request.
                    if (minRange == minF && maxRange == maxF) {
                        return
                    }
                    loadCarCount()
                }
            })


        // resetInputs must run before selectedPrice is set to 不限. Emptying the fields fires
        // RangeTextWatcher, which rewrites selectedPrice itself.
        requireView().findViewById<TextView>(R.id.tv_reset).onClick {
            literParam = ""
            requireView().findViewById<FilterRangeSeekBar>(R.id.range_liter)
                .setValue(minLiter.toFloat(), maxLiter.toFloat())
            requireView().findViewById<TextView>(R.id.car_liter).text = "不限"
            requireView().findViewById<TextView>(R.id.car_liter)
                .setTextColor(resources.getColor(R.color.gray_666666))
            levelInfo = TwoInfo("不限级别", "")
            requireView().findViewById<TextView>(R.id.tv_level).text = "不限级别"
            resetInputs()
            selectedPrice = TwoInfo("不限", "")
            priceAdapter.notifyDataSetChanged()
            // Nulling both values and names sends each row to the converter's else branch when the
            // list is rebound on the next statement.
            for ((_, item) in filters) {
                item.selectedValues = null
                item.selectedNames = null
            }
            requireView().findViewById<RecyclerView>(R.id.rv_list).adapter?.notifyDataSetChanged()
            loadCarCount()
        }

        requireView().findViewById<TextView>(R.id.tv_yes).onClick {
            // The error text is visible only while the typed max is below the typed min, so
            // confirming is blocked in that state.
            if (requireView().findViewById<TextView>(R.id.tv_filter_error).visibility==View.VISIBLE){
                showToast("最大值必须大于最小值")
                return@onClick
            }
            // The summary is used only for tracking; the result screen receives the map from
            // buildParams.
            Tracker().putParam("筛选类别", buildSummary())
                .onEvent("新车条件选车各种条件组合")
            // open the result list with the current filter params
            val params = arrayOf<Pair<String, Any?>>("map" to buildParams())
            org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(requireActivity(), SelectResultActivity::class.java, params)
        }
    }

    override fun onFirstShow() {
        loadCarCount()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    /**
     * Turns literParam into the label. An empty value or a bare zero gives an empty label. '1.5'
     * gives 1.5L以上. A range starting at 0.0 or 0 keeps only the upper bound plus L以内. Any other
     * range just gets an L suffix.
     */
    private fun literLabel(value: String): String {
        if (!CommonUtils.isNotEmpty(value)) return ""
        if (value == "0.0" || value == "0") return ""
        if (!value.contains("-")) return "$value${"L以上"}"
        if (value.startsWith("0.0-")) return value.replace("0.0-", "") + "${"L以内"}"
        if (value.startsWith("0-")) return value.replace("0-", "") + "${"L以内"}"
        return "${value}L"
    }

    /**
     * Clicking a cell runs resetInputs first, because emptying typed text fires RangeTextWatcher,
     * which sets selectedPrice from the fields. Only after that is the clicked option compared and
     * stored. Example: with fields '5' and '10', clicking 8-12万 empties both fields, which leaves
     * selectedPrice at 不限. Since 8-12 differs from that, it is taken and counted.
     */
    private fun bindPriceItem(holder: ViewHolderHelper, item: TwoInfo) {
        val textView = holder.findView<TextView>(R.id.tv)
        val selectedImg = holder.findView<View>(R.id.iv_checked)
        textView.text = item.main
        val isSelected = selectedPrice.attach == item.attach
        if (isSelected) {
            selectedImg.visible()
            textView.setTextColor(ContextCompat.getColor(context!!, R.color.orange))
            textView.setBackgroundResource(R.drawable.item_car_book_source_checked)
        } else {
            selectedImg.gone()
            textView.setTextColor(ContextCompat.getColor(context!!, R.color.text2))
            textView.setBackgroundResource(R.drawable.item_car_book_source_defalt)
        }
        holder.itemView.onClick {
            resetInputs()
            if (selectedPrice.attach != item.attach) {
                selectedPrice = item
                priceAdapter.notifyDataSetChanged()
                loadCarCount()
            }
        }
    }

    /**
     * Builds tracking text such as '车辆级别:不限,价格:8-12万,产地:不限,排放标准:不限,排量:不限'. A price containing '-'
     * gets 万 and a single bound gets 万以上. The displacement part is copied from the car_liter label
     * as currently shown.
     */
    private fun buildSummary(): String {
        var levelShow = levelInfo.attach
        if (levelShow.isEmpty()) {
            levelShow = "不限"
        }
        var priceShow = selectedPrice.attach
        if (priceShow.isEmpty()) {
            priceShow = "不限"
        } else {
            priceShow += if (priceShow.contains("-")) {
                "万"
            } else {
                "万以上"
            }
        }
        var params = "车辆级别:$levelShow,价格:$priceShow,"
        for ((key, item) in filters) {
            // A filter counts as chosen only when it has values, but its names are what is
            // written.
            if (CommonUtils.isNotEmpty(item.selectedValues)) {
                params += "$key:${item.selectedNames},"
            } else {
                params += "$key:不限,"
            }
        }
        // append liter selection for stats
        params += "排量:${requireView().findViewById<TextView>(R.id.car_liter).text}"
        return params
    }

    /**
     * Request map shared by the count query and the result screen. level, price and liter are
     * always present, with empty meaning no limit. A list filter's type key is added only when
     * that filter has values.
     */
    private fun buildParams() = hashMapOf<String, String>().apply {
        put("level", levelInfo.attach)
        put("price", selectedPrice.attach)
        put("liter", literParam)
        for ((_, item) in filters) {
            if (CommonUtils.isNotEmpty(item.selectedValues)) {
                put(item.type, item.selectedValues)
            } else {
                remove(item.type)
            }
        }
        // The city comes from the saved HomeLeftTopCityName, defaulting to 南京. If
        // Data.getCityAndProvId returns attach '0' for it, 南京 is used instead. attach is sent as
        // city and main as prov.
        var cityName = DataLoader.getInstance(context).load(context, "HomeLeftTopCityName", "南京")
        var cityInfo = Data.getCityAndProvId(cityName)
        if (cityInfo.attach == "0") {
            cityName = "南京"
        }
        cityInfo = Data.getCityAndProvId(cityName)
        put("city", cityInfo.attach)
        put("prov", cityInfo.main)
    }

    private fun loadCarCount() {
        HttpHelper.newRequest(this@RequireSelectFragment)
            .addParams(buildParams())
            .addParams(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
            .url("util/car_model/model_filter_count")
            .execute(object : HttpHelper.ResultCallback<JsonObject>() {
                override fun onSuccess(result: JsonObject?) {
                    try {
                        // optInt returns 0 when count is missing, which leads to the disabled
                        // branch. A null result becomes the text 'null', which JSONObject rejects
                        // with the JSONException caught below, leaving the button unchanged.
                        val count = JSONObject(result.toString()).optInt("count")
                        // A positive count shows 查看N条车型 and makes the button clickable. Zero shows
                        // 未找到合适的车型 and turns clicking off.
                        if (count > 0) {
                            requireView().findViewById<TextView>(R.id.tv_yes).text = "查看${count}条车型"
                            requireView().findViewById<TextView>(R.id.tv_yes)
                                .setBackgroundResource(R.drawable.button_can)
                            requireView().findViewById<TextView>(R.id.tv_yes).isClickable = true
                        } else {
                            requireView().findViewById<TextView>(R.id.tv_yes).text = "未找到合适的车型"
                            requireView().findViewById<TextView>(R.id.tv_yes)
                                .setBackgroundResource(R.drawable.button_defalt)
                            requireView().findViewById<TextView>(R.id.tv_yes).isClickable = false
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            })
    }

    /**
     * Each field that clearInvalidText actually empties fires RangeTextWatcher, so selectedPrice
     * is recomputed and one count request is sent per emptied field. Once both fields are empty,
     * selectedPrice ends as 不限.
     */
    fun resetInputs() {
        clearInvalidText(requireView().findViewById(R.id.min))
        clearInvalidText(requireView().findViewById(R.id.max))
        clearEditFocus(requireView().findViewById(R.id.min))
        clearEditFocus(requireView().findViewById(R.id.max))
        UiHelper.hideKeyboard(requireView().findViewById(R.id.min))
    }

    /**
     * Empties the field whenever CommonUtils.isBlank reports its text as not blank. A field that
     * is already blank is left alone and fires no watcher.
     */
    private fun clearInvalidText(editText: EditText) {
        val isNumeric = CommonUtils.isBlank(editText.text.toString())
        if (!isNumeric) {
            editText.setText("")
        }
    }

    private fun clearEditFocus(editText: EditText) {
        if (editText.hasFocus()) {
            editText.clearFocus()
        }
    }
    private fun formatMinValue(view: TextView): String {
        if (view.text == null || view.text.isEmpty()) return "0"
        val value = view.text.toString()
        if (value == ".") return "0"
        var floatValue = BigDecimal.valueOf(value.toDouble()).stripTrailingZeros().toPlainString()
        if (floatValue.endsWith(".0")) {
            floatValue = floatValue.substring(0, floatValue.length - 2)
        }
        return floatValue
    }

    /**
     * Same as formatMinValue, except that an empty or '.' max gives 不限, which RangeTextWatcher
     * turns into an open upper bound.
     */
    private fun formatMaxValue(view: TextView): String {
        if (view.text == null || view.text.isEmpty()) return "不限"
        val value = view.text.toString()
        if (value == ".") return "不限"
        var floatValue = BigDecimal.valueOf(value.toDouble()).stripTrailingZeros().toPlainString()
        if (floatValue.endsWith(".0")) {
            floatValue = floatValue.substring(0, floatValue.length - 2)
        }
        return floatValue
    }

    /**
     * A single watcher instance serves both fields and re-evaluates the pair after an edit to
     * either one.
     */
    private inner class RangeTextWatcher(
        private val minView: EditText,
        private val maxView: EditText,
        private val errorView: TextView,
    ) : TextWatcher {
        init {
            minView.addTextChangedListener(this)
            maxView.addTextChangedListener(this)
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

        /**
         * Example: min '8' with max '12' gives '8-12' and also highlights the 8-12万 cell. min '80'
         * with an empty max gives '80', matching 80万以上. An empty or '0' min with an empty max
         * gives '0', stored as 不限. When max is below min, selectedPrice becomes 不限 without
         * redrawing the grid or reloading the count.
         */
        override fun afterTextChanged(s: Editable) {
            val minValue = formatMinValue(minView)
            val maxValue = formatMaxValue(maxView)
            val minFloat = CommonUtils.toFloatOrMax(minValue)
            val maxFloat = CommonUtils.toFloatOrMax(maxValue)
            if (maxFloat < minFloat) {
                errorView.visible()
                minView.setBackgroundResource(R.drawable.et_error_shape)
                maxView.setBackgroundResource(R.drawable.et_error_shape)
                selectedPrice = TwoInfo("不限", "")
            } else {
                errorView.gone()
                minView.setBackgroundResource(R.drawable.mine_shape)
                maxView.setBackgroundResource(R.drawable.mine_shape)
                var priceAttach = "$minValue-$maxValue"
                if (priceAttach.contains("不限")) {
                    priceAttach = minValue
                }
                selectedPrice =
                    if (priceAttach == "0") TwoInfo("不限", "") else TwoInfo("", priceAttach)
                priceAdapter.notifyDataSetChanged()
                loadCarCount()
            }
        }
    }

    private inner class EditorActionListener(
        private val minView: EditText,
        private val maxView: EditText,
    ) : TextView.OnEditorActionListener {
        init {
            minView.setOnEditorActionListener(this)
            maxView.setOnEditorActionListener(this)
        }

        /**
         * An IME action on min moves focus to max, while on max it only clears focus. Returning
         * true consumes the action for both fields.
         */
        override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
            when (v?.id) {
                R.id.min -> {
                    minView.clearFocus()
                    maxView.requestFocus()
                }

                R.id.max -> {
                    maxView.clearFocus()
                }
            }
            return true
        }
    }
}
