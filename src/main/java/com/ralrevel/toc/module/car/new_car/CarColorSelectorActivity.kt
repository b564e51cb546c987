/*
 * Loads the color options for one car series from the server and shows them in a two-column grid,
 * where entries with a title become full-width section headers. ColorSelectionHelper reads the
 * caller's group, id and series from the launching intent, and it must exist before initData sends
 * the series. ColorAdapter uses that helper to highlight the color matching the caller's current
 * one. A tap on any other color sends it back as JSON and closes the screen. Pull-to-refresh calls
 * initData again, and the new list replaces the old one.
 */
package com.ralrevel.toc.module.car.new_car

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.privetor.activity.NewBaseActivity
import com.privetor.activity.R
import com.privetor.api.ApiClient
import com.privetor.data.BaseModel
import com.privetor.data.car.ColorOptions
import com.privetor.data.car.NewCarColor
import com.privetor.net.HttpHelper
import com.privetor.net.StringCallback
import com.privetor.util.JsonUtils
import com.ralrevel.toc.component.SegmentedRingDrawable
import com.ralrevel.toc.tracking.Tracker
import com.ralrevel.toc.util.gson.GsonTypes
import com.ralrevel.toc.util.hide
import com.ralrevel.toc.util.setNoDataImageRes
import com.ralrevel.toc.util.setNoDataText
import com.ralrevel.toc.util.show
import com.branerio.adapter.interfaces.IAdapter
import com.branerio.library.RefreshLayout
import com.branerio.library.interfaces.RefreshListener
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import org.jetbrains.anko.bottomPadding
import org.jetbrains.anko.dip
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.topPadding

class CarColorSelectorActivity : NewBaseActivity() {

    // initData (the base calls it before onContentReady) already needs the series.
    private val helper by lazy { ColorSelectionHelper(this) }

    override fun getLayoutResId() = R.layout.activity_car_color_selecotr

    override fun onContentReady() {
        Tracker().putParam("来源", "车辆图片").onEvent("颜色")
        setupTitleBar("颜色", R.drawable.left_arrow, 0)
        // The span lookup in ColorAdapter is installed only if a GridLayoutManager is already on
        // the RecyclerView when the adapter is attached.
        findViewById<RefreshLayout>(R.id.refresh_colors)
            .setAdapter(ColorAdapter(helper))
            .setLayoutManager(GridLayoutManager(this, 2))
            .setNoDataImageRes(R.drawable.message_default)
            .setNoDataText("暂无数据")
            .setFailureLayout(R.layout.layout_topic_bad_network)
            .setHasFixedSize(false).setRefreshListener(object : RefreshListener {
                override fun onRefresh() {
                    // Reloading goes through setData, which clears the list first, so repeated
                    // refreshes never duplicate entries.
                    initData()
                }
            })
    }

    override fun initData() {
        val refreshColors = findViewById<RefreshLayout>(R.id.refresh_colors)
        refreshColors.swipeRefreshLayout.isRefreshing = true
        HttpHelper.newRequest(this).setUrl("util/series/colorOptions")
            .addParam("series", helper.series)
            .addParams(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
            .getString(object : StringCallback() {
                override fun onSuccess(responseJson: String) {
                    val br = BaseModel(responseJson)
                    // A response with a false status is sent to this callback's own onError, so it
                    // shows the same toast and failure layout as a network error.
                    if (!br.status) {
                        onError(br.msg)
                    } else {
                        val callback = br.data
                        val gson = Gson()
                        // ColorOptions takes no type arguments, so this type is a plain class
                        // rather than a ParameterizedType, and the else branch below is the one
                        // taken.
                        val type: Type = object : TypeToken<ColorOptions>() {}.type
                        val rawType: Type = if (type is ParameterizedType && GsonTypes.isWildcard(type)) {
                            type.rawType
                        } else {
                            GsonTypes.removeTypeWildcards(type)
                        }
                        val obj: Any = gson.fromJson<Any>(callback, rawType)
                        // The flattened list mixes header entries (non-null title) with color
                        // entries, and the adapter tells them apart by that field alone.
                        val baseColor: List<NewCarColor> = (obj as ColorOptions).compatList()
                        findViewById<RefreshLayout>(R.id.refresh_colors).setData(baseColor)
                    }
                }

                override fun onError(msg: String?) {
                    showToast(msg)
                    findViewById<RefreshLayout>(R.id.refresh_colors).onLoadFailed()
                }
            })
    }

    private class TextViewHolder(val titleView: TextView) : RecyclerView.ViewHolder(titleView)

    private class ColorViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameView: TextView = itemView.findViewById(R.id.tv_color)
        val colorView: ImageView = itemView.findViewById(R.id.iv_color)
        val selectStateView: ImageView = itemView.findViewById(R.id.iv_select_state)
    }

    /**
     * Holds one flat list for headers and colors, and selectedPosition is an index into that same
     * list.
     */
    private class ColorAdapter(val bridge: ColorSelectionHelper) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), IAdapter {

        companion object {
            private const val TYPE_COLOR = 1
            private const val TYPE_TITLE = 2
        }

        /**
         * Starts at 0 and keeps its old value when refresh finds no match. If item 0 is a header,
         * no row is highlighted, because only ColorViewHolder draws a selection.
         */
        private var selectedPosition: Int = 0
        private var items: ArrayList<NewCarColor> = ArrayList()

        /**
         * Header and footer views are ignored; these methods just return the adapter so calls can
         * be chained.
         */
        override fun addFooterView(view: View?): ColorAdapter = this

        override fun addHeaderView(view: View?): ColorAdapter = this

        override fun getItem2(): ColorAdapter = this

        override fun addData(items: List<*>?) {
            if (items == null) {
                return
            }
            // After appending, refresh scans the whole combined list, so the highlight can move to
            // a match among the new items.
            this.items.addAll(items as Collection<NewCarColor>)
            refresh()
        }

        /**
         * Replaces the whole list, while addData(items) appends to it.
         */
        override fun setData(items: List<*>?) {
            // Clearing comes first, so a null list leaves the grid empty and still notifies the
            // view.
            this.items.clear()
            if (items == null) {
                refresh()
                return
            }
            this.items.addAll(items as Collection<NewCarColor>)
            refresh()
        }

        override fun getData(): List<Any> = items

        // Selects the first item matching the caller's current color, then refreshes.
        override fun refresh() {
            // The return inside forEachIndexed leaves refresh itself, so notifyDataSetChanged runs
            // exactly once on either path.
            items.forEachIndexed { index, item ->
                if (bridge.matches(item)) {
                    selectedPosition = index
                    notifyDataSetChanged()
                    return
                }
            }
            notifyDataSetChanged()
        }

        override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
            super.onAttachedToRecyclerView(recyclerView)
            val layoutManager = recyclerView.layoutManager
            if (layoutManager is GridLayoutManager) {
                // Headers take the full span count of 2 and colors take 1. For example, [title,
                // red, blue, title, white] lays out as a header row, then red and blue side by
                // side, then a header row, then white alone.
                layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int): Int {
                        val color = items[position]
                        if (color.title != null) {
                            return layoutManager.spanCount
                        }
                        return 1
                    }
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // The view type comes from getItemViewType. Any type other than a title falls back to
            // the color layout.
            val vh: RecyclerView.ViewHolder = when (viewType) {
                TYPE_TITLE -> {
                    val titleView = TextView(parent.context)
                    titleView.textColorResource = R.color.gray_333333
                    titleView.textSize = 16f
                    titleView.includeFontPadding = false
                    // Title rows get 7.5dp of padding above and below, and their font padding is
                    // turned off.
                    titleView.topPadding = titleView.context.dip(7.5f)
                    titleView.bottomPadding = titleView.context.dip(7.5f)
                    TextViewHolder(titleView)
                }
                TYPE_COLOR -> {
                    val view = LayoutInflater.from(parent.context).inflate(R.layout.item_new_car_color_selector, parent, false)
                    ColorViewHolder(view)
                }
                else -> {
                    val view = LayoutInflater.from(parent.context).inflate(R.layout.item_new_car_color_selector, parent, false)
                    ColorViewHolder(view)
                }
            }
            return vh
        }

        override fun getItemCount(): Int = items.size

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val color = items[position]
            if (holder is TextViewHolder) {
                holder.titleView.text = color.title
            } else if (holder is ColorViewHolder) {
                holder.colorView.setImageDrawable(applyColorDrawable(holder.colorView, color))
                holder.nameView.text = color.name
                // This flag is captured at bind time, and the click handler below reads the
                // captured value. Each notifyDataSetChanged rebinds the rows and recomputes it.
                val selected = position == selectedPosition
                if (selected) {
                    holder.itemView.setBackgroundResource(R.drawable.item_car_book_source_checked)
                    holder.selectStateView.show()
                } else {
                    holder.itemView.setBackgroundResource(R.drawable.item_car_book_source_defalt)
                    holder.selectStateView.hide()
                }
                holder.itemView.apply {
                    // RecyclerView item LayoutParams extend MarginLayoutParams, so this cast holds
                    // for rows created by this adapter.
                    val lp = layoutParams as ViewGroup.MarginLayoutParams
                    // The all-colors entry gets a 15dp top margin and every other color gets
                    // 7.5dp.
                    lp.topMargin = if (color.isAllColor()) context.dip(15) else context.dip(7.5f)
                    layoutParams = lp
                }
                holder.itemView.setOnClickListener {
                    // Tapping the row that already holds the caller's color does nothing: no
                    // result, and the screen stays open.
                    if (selected && bridge.matches(color)) return@setOnClickListener
                    // The highlight is updated and redrawn before returnResult sets RESULT_OK and
                    // finishes the activity.
                    selectedPosition = position
                    notifyDataSetChanged()
                    bridge.returnResult(color)
                }
            }
        }

        /**
         * This uses the same title test as getSpanSize, so every header row is also full width.
         */
        override fun getItemViewType(position: Int): Int {
            val color = items[position]
            if (color.title != null) {
                return TYPE_TITLE
            }
            return TYPE_COLOR
        }

        // Reuses the view's current drawable when possible instead of creating a new one.
        private fun applyColorDrawable(view: ImageView, color: NewCarColor): SegmentedRingDrawable {
            val colors = color.rgbArray
            var colorsDrawable = view.drawable
            if (colorsDrawable is SegmentedRingDrawable) {
                // A recycled row already holding a SegmentedRingDrawable is recolored in place.
                // Either way, the drawable gets a copy of rgbArray rather than the item's own
                // array.
                colorsDrawable.setColors(*colors.copyOf())
            } else {
                colorsDrawable = SegmentedRingDrawable(*colors.copyOf())
            }
            return colorsDrawable
        }
    }

    /**
     * Reads the launching intent once, at construction, and is the adapter's only link back to the
     * activity.
     */
    private class ColorSelectionHelper(val activity: Activity) {

        private val group: String?
        private val id: String?
        val series: String

        init {
            val json = activity.intent.getStringExtra("json_params") ?: ""
            group = JsonUtils.getString2(json, "group")
            id = JsonUtils.getString2(json, "id")
            // Series falls back to an empty string when absent, so the request always carries a
            // non-null series parameter.
            series = JsonUtils.getString2(json, "series") ?: ""
        }

        fun matches(color: NewCarColor): Boolean {
            // Both id and group must be equal. When the caller supplied neither, only colors whose
            // id and group are both null match.
            return color.id == id && color.group == group
        }

        // Hands the chosen color back to the caller as JSON and closes the screen.
        fun returnResult(color: NewCarColor) {
            val resultIntent = Intent()
            // Built by string templating. For example, group A, id 7 and series S give
            // {"group":"A","id":"7","series":"S"}.
            val colorJson = "{\"group\":\"${color.group}\",\"id\":\"${color.id}\",\"series\":\"$series\"}"
            resultIntent.putExtra("json_result", colorJson)
            // The result is set before finish so the caller receives it when this screen closes.
            activity.setResult(Activity.RESULT_OK, resultIntent)
            activity.finish()
        }
    }
}
