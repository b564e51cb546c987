/*
 * Caches and refreshes the price and color filter option lists for new cars, builds a full-screen
 * price picker popup, and binds rows of the new-car sale list. loadConfigs hands the cached JSON
 * to its callback at once, then calls fetchConfigs only to refresh the cache for later calls. The
 * popup combines a grid of preset prices with a custom min/max range. Its two text watchers and
 * its confirm button share isRangeValid and formatPrice and the convention that -1.0 means a blank
 * or unparsable field. SaleItemBinder uses levelColors to color the price trend label by the sign
 * of the trend.
 */
package com.ralrevel.toc.helper2

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.Editable
import android.text.TextWatcher
import android.text.style.ImageSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.privetor.activity.R
import com.privetor.adapter.baseAdapter.SimpleListAdapter
import com.privetor.adapter.holder.ItemConverter
import com.privetor.adapter.holder.ViewHolderHelper
import com.privetor.api.ApiClient
import com.privetor.component.DrawableTextView
import com.privetor.data.BaseModel
import com.privetor.data.newcar.NewCarConfig
import com.privetor.data.newcar.NewCarSaleItem
import com.privetor.net.HttpHelper
import com.ralrevel.toc.component.RegexEditText
import com.ralrevel.toc.util.PrefsUtil
import com.ralrevel.toc.util.gson.GsonTypes
import com.ralrevel.toc.util.getJsonString
import com.ralrevel.toc.util.hide
import com.ralrevel.toc.util.setVisible
import com.ralrevel.toc.util.show
import com.google.gson.JsonObject
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import org.jetbrains.anko.dip
import org.jetbrains.anko.textColor

object NewCarConfigHelper {

    var brandIdKey = "brand_id"
        private set
    var brandNameKey = "brand_name"
        private set
    var seriesIdKey = "series_id"
        private set
    var seriesNameKey = "series_name"
        private set
    var locationsKey = "locations"
        private set
    var saleableAreaKey = "saleable_area"
        private set
    var priceKey = "price"
        private set
    var priceCustomKey = "price_custom"
        private set
    var colorKey = "color"
        private set
    var modelNameKey = "model_name"
        private set
    var newCarConfigColorKey = "new_car_config_color"
        private set
    var newCarConfigPriceKey = "new_car_config_price"
        private set

    const val fromHomeSearchSource = "from_home_search"

    /**
     * Maps each of the two config preference keys to the server "type" parameter. The same value
     * is the name of the response field that holds the list. Any other spKey sends a null type and
     * reads the field named "".
     */
    val typeByKey: HashMap<String, String> = hashMapOf(
            newCarConfigPriceKey to "price",
            newCarConfigColorKey to "color")

    // Serves the cached configs first, then refreshes them from the server
    fun loadConfigs(context: Context?, spKey: String, f: (List<NewCarConfig>?) -> Unit) {

        // A null context gives null text, so the call goes straight to the network.
        val text = context?.let { PrefsUtil.getString(context, spKey) }

        if (text.isNullOrBlank()) {
            fetchConfigs(context, spKey, f)
            return
        }

        val type = object : TypeToken<List<NewCarConfig>>() {}.type
        // When GsonTypes.isWildcardType reports true, Gson gets only the raw List type and has no
        // element type to bind. Otherwise it gets the type that GsonTypes.resolveType returns.
        val listType: Type = if (type is ParameterizedType && GsonTypes.isWildcardType(type)) {
            type.rawType
        } else {
            GsonTypes.resolveType(type)
        }
        // Malformed cached JSON makes Gson throw here, before f or the refresh runs.
        val configs: List<NewCarConfig> = Gson().fromJson(text, listType)
        f(configs)
        // The callback is null, so f runs only once, with the cached list. The fresh list is only
        // written to preferences, to be read on the next load.
        fetchConfigs(context, spKey, null)
    }

    /**
     * Requests the config list for spKey. On a non-empty list it stores the raw JSON under spKey,
     * in the same form loadConfigs parses, and then passes the list to f. A false status or a
     * failed request passes null to f.
     */
    fun fetchConfigs(context: Context?, spKey: String, f: ((List<NewCarConfig>?) -> Unit)?) {
        HttpHelper.newRequest(context).params(ApiClient.commonParams())
                .param("type", typeByKey[spKey])
                .url("new_car/config").request(object : HttpHelper.ResultCallback<JsonObject>() {
                    override fun onSuccess(responseString: JsonObject?) {
                        val resultModel = BaseModel(responseString.toString())
                        if (!resultModel.status) {
                            f?.invoke(null)
                            return
                        }

                        val jsonString = resultModel.data.getJsonString(typeByKey[spKey] ?: "")
                        val configs = jsonString?.let {
                            val type = object : TypeToken<List<NewCarConfig>>() {}.type
                            val listType: Type = if (type is ParameterizedType && GsonTypes.isWildcardType(type)) {
                                type.rawType
                            } else {
                                GsonTypes.resolveType(type)
                            }
                            val list: List<NewCarConfig> = Gson().fromJson(it, listType)
                            list
                        }
                        // A missing or empty list neither overwrites the cache nor invokes f.
                        if (configs.isNullOrEmpty()) {
                            return
                        }
						if (context != null) {
							PrefsUtil.putString(context, spKey, jsonString)
						}
                        f?.invoke(configs)
                    }

                    override fun onFailed(string: String?) {
                        f?.invoke(null)
                    }
                })
    }

    /**
     * Keyed by the sign of the trend, as "-1", "0" or "1".
     */
    val levelColors = hashMapOf("-1" to "#23cd77", "0" to "#999999", "1" to "#ff4433")

    /**
     * Shows preset price options from list plus a custom min/max range. The current selection is
     * id, and the code treats a config whose name is "-1" as custom, with its value in "min-max"
     * form. The chosen config goes to f, and dis runs whenever the popup is dismissed.
     */
    fun createPricePopup(context: Context?, id: NewCarConfig?, list: List<NewCarConfig>, dis: () -> Unit, f: (NewCarConfig) -> Unit): PopupWindow {

        if (context == null) {
            // Without a context the returned window has no content, and neither dis nor f is ever
            // called.
            return PopupWindow()
        }

        val popView = LayoutInflater.from(context).inflate(R.layout.pop_edit_price_layout, null)
        popView.setFocusable(true)
        popView.setFocusableInTouchMode(true)
        val popWindow = PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true)
        popWindow.setOutsideTouchable(true)
        // A background drawable lets the window handle touches outside it and dismiss itself.
        popWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        popWindow.setOnDismissListener { dis() }

        val tvSure: TextView = popView.findViewById(R.id.tv_sure)
        val evPrice1: RegexEditText = popView.findViewById(R.id.ev_price1)
        val evPrice2: RegexEditText = popView.findViewById(R.id.ev_price2)
        val rlPrice1: RelativeLayout = popView.findViewById(R.id.rl_price1)
        val rlPrice2: RelativeLayout = popView.findViewById(R.id.rl_price2)
        val tvErrorTip: TextView = popView.findViewById(R.id.tv_error_tip)

        popView.findViewById<View>(R.id.v_shadow).setOnClickListener { popWindow.dismiss() }

        // Prefills only a custom selection whose value contains "-". "10-20" fills both fields,
        // and "10-" splits to ["10", ""] and fills only the first. Either way the watchers are
        // added afterwards, so prefilling does not run them.
        if (id?.name == "-1" && id.value.isNotEmpty()) {
            if (id.value.split("-").size > 1) {
                val priceArray = id.value.split("-")
                evPrice1.setText(priceArray[0])
                if (priceArray[1].isNotEmpty()) {
                    evPrice2.setText(priceArray[1])
                }
            } else {
                tvSure.setBackgroundResource(R.drawable.button_17dp_cccccc)
                tvSure.isClickable = false
            }
        } else {
            tvSure.setBackgroundResource(R.drawable.button_17dp_cccccc)
            tvSure.isClickable = false
        }

        evPrice1.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {

                // Blank or non-numeric input becomes -1.0, the "not entered" marker.
                val price1 = evPrice1.text.toString().toDoubleOrNull() ?: -1.0
                val price2 = evPrice2.text.toString().toDoubleOrNull() ?: -1.0

                // Enables the confirm button only when at least one bound is entered and they are
                // not reversed.
                if (isRangeValid(price1, price2)) {
                    tvSure.setBackgroundResource(R.drawable.button_17dp_ff9702)
                    tvSure.isClickable = true
                } else {
                    tvSure.setBackgroundResource(R.drawable.button_17dp_cccccc)
                    tvSure.isClickable = false
                }

                // Clears any earlier error state before checking again, so the error shows only
                // while the reversal lasts.
                tvErrorTip.hide()
                rlPrice1.setBackgroundResource(R.drawable.button_4dp_f5f5f5)
                rlPrice2.setBackgroundResource(R.drawable.button_4dp_f5f5f5)
                // Shows the error only when both bounds are entered and min exceeds max, e.g. 30
                // and 20.
                if (price1 >= 0 && price2 >= 0 && price1 > price2) {
                    tvErrorTip.show()
                    rlPrice1.setBackgroundResource(R.drawable.button_4dp_f5f5f5_error)
                    rlPrice2.setBackgroundResource(R.drawable.button_4dp_f5f5f5_error)
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }
        })

        // Same checks as the first field's watcher, so either edit refreshes the button and error
        // state.
        evPrice2.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {

                val price1 = evPrice1.text.toString().toDoubleOrNull() ?: -1.0
                val price2 = evPrice2.text.toString().toDoubleOrNull() ?: -1.0

                if (isRangeValid(price1, price2)) {
                    tvSure.setBackgroundResource(R.drawable.button_17dp_ff9702)
                    tvSure.isClickable = true
                } else {
                    tvSure.setBackgroundResource(R.drawable.button_17dp_cccccc)
                    tvSure.isClickable = false
                }

                tvErrorTip.hide()
                rlPrice1.setBackgroundResource(R.drawable.button_4dp_f5f5f5)
                rlPrice2.setBackgroundResource(R.drawable.button_4dp_f5f5f5)

                if (price1 >= 0 && price2 >= 0 && price1 > price2) {
                    tvErrorTip.show()
                    rlPrice1.setBackgroundResource(R.drawable.button_4dp_f5f5f5_error)
                    rlPrice2.setBackgroundResource(R.drawable.button_4dp_f5f5f5_error)
                }
            }
        })

        tvSure.setOnClickListener {

            val price1 = evPrice1.text.toString().toDoubleOrNull() ?: -1.0
            val price2 = evPrice2.text.toString().toDoubleOrNull() ?: -1.0

            // Encodes the range as "min-max". A blank min becomes 0, e.g. max 20 gives "0-20". A
            // blank max leaves the part after the dash empty, e.g. 15 gives "15-". Both blank
            // returns without calling f.
            val s = when {
                price1 < 0 -> if (price2 >= 0) {
                    "0-${formatPrice(price2)}"
                } else {
                    return@setOnClickListener
                }
                price2 < 0 -> "${formatPrice(price1)}-"
                else -> "${formatPrice(price1)}-${formatPrice(price2)}"
            }

            // Dismissing afterwards also runs dis through the dismiss listener.
            f(NewCarConfig("-1", s))
            popWindow.dismiss()
        }

        val gvPop: GridView = popView.findViewById(R.id.gv_pop)
        gvPop.adapter = SimpleListAdapter<NewCarConfig>(context)
                .setLayoutId(R.layout.item_new_energy_level_pop)
                .setItems(list)
                .setConverter(ItemConverter<NewCarConfig> { holder, item ->

                    val tvTag: TextView = holder.getView(R.id.tv_tag)
                    tvTag.text = item.name
                    // Highlights the preset whose value equals the current selection, unless the
                    // current selection is a custom range.
                    if (id != null && id.value == item.value && id.name != "-1") {
                        tvTag.setTextColor(context.resources.getColor(R.color.orange))
                        tvTag.setBackgroundResource(R.drawable.price_radio_selected)
                    } else {
                        tvTag.setTextColor(context.resources.getColor(R.color.text2))
                        tvTag.setBackgroundResource(R.drawable.price_radiob_default)
                    }

                    tvTag.setOnClickListener {
                        // A preset is passed on unchanged, unlike the custom range built above.
                        f(item)
                        popWindow.dismiss()
                    }
                })

        return popWindow
    }

    /**
     * Drops the fraction from whole numbers, so 20.0 gives "20" and 12.5 gives "12.5". Whole
     * values beyond the Int range clamp when converted by toInt.
     */
    fun formatPrice(double: Double): String {

        if (Math.floor(double) - double == 0.0) {
            return Math.floor(double).toInt().toString()
        }

        return "$double"
    }

    /**
     * Negative values mean the bound is absent. (10, -1), (-1, 20) and (20, 20) are valid. (-1,
     * -1) and (30, 20) are not.
     */
    fun isRangeValid(price1: Double, price2: Double): Boolean {
        if (price1 >= 0) {
            if (price2 < 0 || price1 <= price2) {
                return true
            }
        } else {
            if (price2 >= 0) {
                return true
            }
        }

        return false
    }

    /**
     * Fills one sale-list row. mContext is used for drawables and dip conversion.
     */
    class SaleItemBinder(val mContext: Context) {

        fun bindItem(holder: ViewHolderHelper, item: NewCarSaleItem.ListInfo) {
            holder.getView<ImageView>(R.id.iv_pic).let {
                ImageLoader.with(it).size(108f, 81f).placeholder(R.drawable.car_default).error(R.drawable.car_default).load(item.carPic)
            }

            holder.getView<TextView>(R.id.tv_title).apply {
                if (item.stick) {
                    // The icon is sized to 28x14 dp and attached with ImageSpan alignment 1,
                    // DynamicDrawableSpan.ALIGN_BASELINE. The !! throws if the drawable cannot be
                    // loaded.
                    val drawable = ContextCompat.getDrawable(mContext, R.drawable.icon_car_list_top)!!
                    drawable.setBounds(0, 0, mContext.dip(28f), mContext.dip(14f))
                    SpanTextBuilder().appendSpan(" ", ImageSpan(drawable, 1))
                            .appendText(" " + item.modelName)
                            .applyTo(this)
                } else {
                    text = item.modelName
                }
            }

            val priceTipTv = holder.getView<TextView>(R.id.tv_price_tip)
            val priceChangeView = holder.getView<DrawableTextView>(R.id.iv_price_change)
            val price = item.carPrice
            // Without a guide price the trend label is hidden, so bindPriceChange only runs when a
            // price exists.
            if (price.isNullOrBlank()) {
                priceTipTv.text = "暂无指导价"
                priceChangeView.hide()
            } else {
                priceTipTv.text = "指导价${price}万"
                bindPriceChange(item, priceChangeView)
            }

            holder.setText(R.id.tv_location, item.locationInfo)
            holder.setText(R.id.tv_price, "${item.price}万")
            holder.setText(R.id.tv_time, item.publishTime)

            holder.getView<View>(R.id.iv_video_tip).setVisible(item.hasVideo())

        }

        /**
         * Parses trend as a number and chooses the label by its sign: positive shows the add icon,
         * negative shows the down icon, and zero shows no icon with the plain-price text. A
         * non-numeric trend makes toFloat throw.
         */
        private fun bindPriceChange(item: NewCarSaleItem.ListInfo, priceChangeView: DrawableTextView) {
            val trend = item.trend
            if (trend.isNullOrEmpty()) {
                priceChangeView.hide()
                return
            }

            priceChangeView.show()
            // 0 marks "no icon", since real resource IDs are never 0.
            var iconId = 0
            val value = trend.toFloat()
            val reducePrice = item.reducePrice
            if (value > 0) {
                iconId = R.drawable.icon_add_price
                priceChangeView.text = "加${reducePrice}万"
            } else if (value < 0) {
                iconId = R.drawable.icon_down_price
                priceChangeView.text = "降${reducePrice}万"
            }

            if (iconId != 0) {
                priceChangeView.setLeftDrawable(ContextCompat.getDrawable(mContext, iconId))
            } else {
                priceChangeView.setLeftDrawable(null)
                priceChangeView.text = "原价卖"
            }

            // Maps the sign to a levelColors key. For example, trend "-2.5" gives signum -1.0,
            // then -1, then "-1", which is green "#23cd77".
            priceChangeView.textColor = Color.parseColor(levelColors[Math.signum(value).toInt().toString()])
        }
    }

}
