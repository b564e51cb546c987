/*
 * Shows a titled list of TwoInfo options in a RecyclerView and tracks which ones the user has
 * picked, in single or multiple choice mode. allItems holds the full data, displayedItems the rows
 * given to the adapter, and selectedItems the current choice. bindItem draws each row from
 * selectedItems, and its click handler edits that list before rebinding every row. An empty
 * selection is drawn as the "不限" row being checked, and a choice covering every other option is
 * folded back to empty. Callers load rows with setData, restore state through setSelectedValue or
 * setSelectedName, and read it back with getSelectedValue or getSelectedName.
 */
package com.ralrevel.toc.component

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.privetor.activity.R
import com.privetor.adapter.baseAdapter.RBAdapter
import com.privetor.adapter.holder.ViewHolderHelper
import com.privetor.component.DrawableTextView
import com.privetor.data.TwoInfo
import com.ralrevel.toc.util.StringUtils
import com.ralrevel.toc.util.hide
import com.ralrevel.toc.util.show

class SelectListView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {
    private val titleView: TextView
    private val modeView: TextView
    private val statusView: DrawableTextView
    private val recyclerView: RecyclerView

    /**
     * Number of rows shown while collapsed; at Int.MAX_VALUE no list size can exceed it, so every
     * list is shown whole and the status toggle stays hidden.
     */
    private val limit = Int.MAX_VALUE
    private var expanded = false
    var onSelectedChangeListener: OnSelectedChangeListener? = null
    private val allItems = mutableListOf<TwoInfo>()
    /**
     * Given to the adapter at construction; it is refilled in place and each refill is followed by
     * notifyDataSetChanged.
     */
    private val displayedItems = mutableListOf<TwoInfo>()
    /**
     * Holds items in click order after user taps, but in allItems order after setSelectedValue or
     * setSelectedName, and that order carries into the joined strings.
     */
    private val selectedItems = mutableListOf<TwoInfo>()

    private var mode = MODE_SINGLE

    companion object {
        const val MODE_SINGLE = 1
        const val MODE_MULTIPLE = 2
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_select_list_view, this, true)

        titleView = findViewById(R.id.tv_title)
        modeView = findViewById(R.id.tv_mode)
        statusView = findViewById(R.id.tv_status)
        recyclerView = findViewById(R.id.recycle_view)

        recyclerView.adapter = RBAdapter<TwoInfo>(context, displayedItems, R.layout.item_new_book_car_info).setConverter { holder, info ->
            bindItem(holder, info)
        }

        // The status view switches between the full list and the first limit rows.
        statusView.setOnClickListener {
            if (expanded) {
                collapse()
            } else {
                expand()
            }
        }

    }

    fun expand() {
        // Returns with nothing changed when the whole list already fits within limit.
        if (allItems.size <= limit) {
            return
        }
        if (!expanded) {
            displayedItems.clear()
            displayedItems.addAll(allItems)
            statusView.text = "收起"
            statusView.setRightDrawable(ContextCompat.getDrawable(context, R.drawable.icon_up_shaixuan))
            expanded = true
            recyclerView.adapter?.notifyDataSetChanged()
        }
    }

    fun collapse() {
        if (allItems.size <= limit) {
            return
        }
        if (expanded) {
            displayedItems.clear()
            // Collapsing keeps only the first limit rows, so selected rows beyond that index are
            // hidden until expanded again.
            displayedItems.addAll(allItems.subList(0, limit))
            statusView.text = "更多"
            statusView.setRightDrawable(ContextCompat.getDrawable(context, R.drawable.icon_down_shaixuan))
            expanded = false
            recyclerView.adapter?.notifyDataSetChanged()
        }
    }

    private fun bindItem(holder: ViewHolderHelper, info: TwoInfo) {
        val textView = holder.findView<TextView>(R.id.data_tv)
        val checkedView: View = holder.findView(R.id.iv_checked)
        textView.text = info.main
        // An empty selection makes the row whose main is "不限" look checked, even though that item
        // is not in selectedItems.
        val isChecked = selectedItems.contains(info) || (selectedItems.isEmpty() && info.main == "不限")

        if (isChecked) {
            checkedView.show()

            textView.setTextColor(ContextCompat.getColor(context, R.color.orange))
            textView.setBackgroundResource(R.drawable.item_car_book_source_checked)
        } else {
            checkedView.hide()
            textView.setTextColor(ContextCompat.getColor(context, R.color.text2))
            textView.setBackgroundResource(R.drawable.item_car_book_source_defalt)
        }


        // The handler uses isChecked as computed at bind time; every change ends with
        // notifyDataSetChanged, so all rows are rebound and this value stays current.
        holder.getView().setOnClickListener {
            when (mode) {
                MODE_SINGLE -> {
                    // Tapping the checked row in single mode changes nothing and does not call the
                    // listener.
                    if (isChecked) {
                        return@setOnClickListener
                    }
                    selectedItems.clear()
                    selectedItems.add(info)
                }

                MODE_MULTIPLE -> {
                    // In multiple mode, tapping "不限" clears the selection, which redraws it as
                    // checked; tapping it while checked does nothing.
                    if (info.main == "不限") {
                        if (isChecked) {
                            return@setOnClickListener
                        }
                        selectedItems.clear()
                    } else {
                        if (isChecked) {
                            selectedItems.remove(info)
                        } else {
                            selectedItems.add(info)
                            // Example: with items 不限, A and B, selecting A then B leaves only 不限
                            // unselected, so the selection is cleared and 不限 shows as checked.
                            val tmpAllItems = ArrayList(allItems)
                            tmpAllItems.removeAll(selectedItems)
                            if (tmpAllItems.isEmpty() || (tmpAllItems.size == 1 && tmpAllItems[0].main == "不限")) {
                                selectedItems.clear()
                            }
                        }
                    }
                }
            }
            // true marks a change made by a tap; the programmatic setters below pass false.
            onSelectedChangeListener?.onChange(true)
            recyclerView.adapter?.notifyDataSetChanged()
        }
    }

    /**
     * Joins the attach values of selected items with commas, skipping empty ones; the last
     * trailing comma is deleted, and an empty selection gives "".
     */
    fun getSelectedValue(): String {
        val builder = StringBuilder()
        for (item in selectedItems) {
            val value = item.attach
            if (StringUtils.isNotEmpty(value)) {
                builder.append(value)
                builder.append(",")
            }
        }
        if (builder.isNotEmpty()) {
            builder.delete(builder.length - 1, builder.length)
        }
        return builder.toString()
    }

    fun getSelectedName(): String {
        val builder = StringBuilder()
        for (item in selectedItems) {
            val value = item.main
            if (StringUtils.isNotEmpty(value)) {
                builder.append(value)
                builder.append(",")
            }
        }
        if (builder.isNotEmpty()) {
            builder.delete(builder.length - 1, builder.length)
        }
        // A selection made only of "不限" (possible in single mode) reads back as an empty name.
        return if (builder.toString() == "不限") {
            ""
        } else {
            builder.toString()
        }
    }

    fun setSelectedValue(string: String?) {
        // Matching uses exact comparison with no trimming, so "A, B" does not match an item whose
        // attach is "B"; an empty string splits into one empty entry and matches only items whose
        // attach is empty.
        val selectedValue = string?.split(",")
        selectedItems.clear()
        if (selectedValue == null || selectedValue.isEmpty()) {
            // do nothing
        } else {
            for (item in allItems) {
                if (selectedValue.contains(item.attach)) {
                    selectedItems.add(item)
                }
            }
        }
        refreshSelection()
    }

    fun setSelectedName(name: String?) {
        selectedItems.clear()
        // null or exactly "不限" leaves the selection empty; items sharing a listed name are all
        // selected.
        if (name == null || name == "不限") {
            //do nothing
        } else {
            val selectedValue = name.split(",")
            selectedItems.clear()
            for (item in allItems) {
                if (selectedValue.contains(item.main)) {
                    selectedItems.add(item)
                }
            }
        }

        refreshSelection()
    }

    private fun refreshSelection() {
        val tmpAllItems = ArrayList(allItems)
        tmpAllItems.removeAll(selectedItems)
        // Uses the same rule as multiple-mode taps: choosing every item, or every item but "不限",
        // is stored as no selection.
        if (tmpAllItems.isEmpty() || (tmpAllItems.size == 1 && tmpAllItems[0].main == "不限")) {
            selectedItems.clear()
        }
        for (selected in selectedItems) {
            // If a selected item sits past the collapsed range, expand redraws the rows, so the
            // notify below is skipped.
            if (allItems.indexOf(selected) >= limit) {
                // 选中项超出了展示的范围，则展开全部加载item
                expand()
                onSelectedChangeListener?.onChange(false)
                return
            }
        }
        recyclerView.adapter?.notifyDataSetChanged()
        onSelectedChangeListener?.onChange(false)
    }

    /**
     * Resets to the collapsed state but leaves selectedItems untouched, so callers restore a
     * selection with setSelectedValue or setSelectedName afterwards.
     */
    fun setData(list: List<TwoInfo>): SelectListView {
        allItems.clear()
        allItems.addAll(list)
        displayedItems.clear()
        if (allItems.size > limit) {
            statusView.show()
            displayedItems.addAll(allItems.subList(0, limit))
        } else {
            statusView.hide()
            displayedItems.addAll(allItems)
        }
        statusView.text = "更多"
        statusView.setRightDrawable(ContextCompat.getDrawable(context, R.drawable.icon_down_shaixuan))
        expanded = false
        recyclerView.adapter?.notifyDataSetChanged()
        return this
    }

    fun setMode(mode: Int): SelectListView {
        this.mode = mode
        // Only the two MODE_ constants are accepted; any other value throws. The mode label is
        // shown only for multiple choice.
        when (this.mode) {
            MODE_SINGLE -> modeView.hide()
            MODE_MULTIPLE -> modeView.show()
            else -> throw IllegalArgumentException("error mode")
        }
        return this
    }

    fun setTitle(sequence: CharSequence?): SelectListView {
        titleView.text = sequence
        return this
    }


    private var viewCache: HashMap<Int, View>? = null

    /**
     * Looks up a view once and keeps it in a lazily created map; a lookup that finds nothing is
     * stored as null and repeated on the next call.
     */
    fun findViewCached(resId: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap<Int, View>()
        }
        var findView = viewCache!![resId]
        if (findView == null) {
            findView = findViewById<View>(resId)
            viewCache!![resId] = findView
        }
        return findView
    }

    /**
     * Needed when child views are replaced, since cached entries would otherwise point at the old
     * views.
     */
    fun clearViewCache() {
        viewCache?.clear()
    }

    /**
     * Called on every selection change; isFromUser tells taps (true) from setter calls (false).
     */
    interface OnSelectedChangeListener {
        fun onChange(isFromUser: Boolean)
    }
}
