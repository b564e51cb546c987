/*
 * Turns a flat list of series records into a sectioned ListView source. buildItems inserts a
 * header row whenever a record's brandGroup differs from the previous one, then a row for the
 * record. It also remembers where each initial letter first appears so an index bar can jump there
 * through getSectionPosition. getView picks a header or series layout by row type, and series rows
 * cache their child views in a ViewHolder kept in the row's tag. updateData clears both
 * collections, rebuilds them and notifies the list.
 */
package com.ralrevel.toc.module.newEnergy

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.privetor.activity.R
import com.privetor.data.newEnergy.NewEnergyListInfo
import com.ralrevel.toc.application.Car300App
import com.ralrevel.toc.util.loadRoundedImage
import com.ralrevel.toc.util.setVisible

import org.jetbrains.anko.dip

class NewEnergySeriesAdapter(private val fragment_: Fragment, data: List<NewEnergyListInfo.ListsInfo>) : BaseAdapter() {

    /**
     * Rows in display order: header rows hold a String and series rows hold a ListsInfo, and the
     * type field tells them apart.
     */
    private val items = ArrayList<ListItem>()
    /**
     * Maps a one-character letter to the position in items of the first header starting with that
     * letter.
     */
    private val sectionIndex = HashMap<Any, Int>()
    private val inflater: LayoutInflater

    init {
        buildItems(data)
        inflater = LayoutInflater.from(fragment_.activity)
    }

    fun updateData(data: List<NewEnergyListInfo.ListsInfo>) {
        items.clear()
        sectionIndex.clear()
        buildItems(data)
        notifyDataSetChanged()
    }

    /**
     * Example: groups A, A, B give items [A header, s1, s2, B header, s3] and sectionIndex {A=0,
     * B=3}. Headers are only added on a change from the previous record, so input ordered A, B, A
     * gets two A headers.
     */
    private fun buildItems(list: List<NewEnergyListInfo.ListsInfo>) {
        var lastCategory = ""
        for (info in list) {
            val initial = info.brandGroup
            if (initial != lastCategory) {
                // Sections are indexed by the first letter of the brand group
                val letter = initial.substring(0, 1)
                // Only the first header per letter is stored, so groups "B" and "Bx" both jump to
                // the earlier one.
                if (sectionIndex.isEmpty() || !sectionIndex.containsKey(letter)) {
                    sectionIndex[letter] = items.size
                }
                items.add(ListItem(initial, TYPE_CATEGORY))
                lastCategory = initial
            }
            items.add(ListItem(info, TYPE_SERIES))
        }
    }

    override fun getCount(): Int {
        return items.size
    }

    override fun getItem(position: Int): Any? {
        return if (position in 0 until count) items[position].value else null
    }

    /**
     * Header rows can't be clicked; because areAllItemsEnabled returns false, the ListView asks
     * this method for each row.
     */
    override fun isEnabled(position: Int): Boolean {
        return getItemViewType(position) == TYPE_SERIES
    }

    override fun areAllItemsEnabled(): Boolean {
        return false
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getViewTypeCount(): Int {
        return 2
    }

    override fun getItemViewType(position: Int): Int {
        // Positions out of range count as headers. getView relies on this when it checks position
        // + 1 on the last row.
        return if (position in 0 until count) items[position].type else TYPE_CATEGORY
    }


    fun getSectionPosition(str: String): Int {
        // An unknown letter falls back to position 0, the top of the list.
        return sectionIndex[str] ?: 0
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
        val type = getItemViewType(position)
        when (type) {
            TYPE_CATEGORY -> {
                // With two view types, a recycled convertView here is always a header view, so it
                // can be reused without checking.
                val view = convertView ?: inflater.inflate(R.layout.item_new_energy_category, null)
                val tvTitle = view.findViewById<View>(R.id.tv_categoryTitle) as TextView
                val item = getItem(position) as String?
                if (item != null) {
                    tvTitle.text = item
                    // Forces a 30dp height. The context chain still gives a density source when
                    // the fragment has no activity or context.
                    tvTitle.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (fragment_.activity ?: fragment_.context ?: Car300App.getApp()).dip(30))
                }
                return view
            }
            TYPE_SERIES -> {
                lateinit var holder: ViewHolder
                val view: View
                if (convertView == null) {
                    view = inflater.inflate(R.layout.item_new_energy_series_list, null)
                    holder = ViewHolder()
                    holder.nameView = view.findViewById<View>(R.id.tv_title) as TextView
                    holder.priceView = view.findViewById<View>(R.id.tv_price) as TextView
                    holder.fuelView = view.findViewById<View>(R.id.tv_mile) as TextView
                    holder.imageView = view.findViewById<View>(R.id.iv_head) as ImageView
                    holder.divider = view.findViewById(R.id.divider)
                    view.tag = holder
                } else {
                    view = convertView
                    // A recycled series row always carries the holder set when it was first
                    // inflated.
                    holder = convertView.tag as ViewHolder
                }

                val item = getItem(position) as NewEnergyListInfo.ListsInfo?
                if (item != null) {
                    holder.nameView!!.text = item.seriesName
                    holder.priceView!!.text = item.priceRange
                    holder.fuelView!!.text = item.fuelAndEndurance
                    if (item.image.isNullOrEmpty()) {
                        holder.imageView!!.setImageResource(R.drawable.button_6dp_f5f5f5)
                    } else {
                        holder.imageView!!.loadRoundedImage(item.image, 6f)
                    }

                    // The divider is hidden when the next row is a header or there is no next row,
                    // for example on s2 and s3 in the buildItems example.
                    holder.divider!!.setVisible(getItemViewType(position + 1) != TYPE_CATEGORY)

                }

                return view

            }
            else -> return convertView
        }
    }

    private class ListItem(var value: Any, var type: Int)

    private class ViewHolder {

        var nameView: TextView? = null
        var priceView: TextView? = null
        var fuelView: TextView? = null
        var imageView: ImageView? = null
        var divider: View? = null
    }

    companion object {

        private const val TYPE_CATEGORY = 0
        private const val TYPE_SERIES = 1
    }
}
