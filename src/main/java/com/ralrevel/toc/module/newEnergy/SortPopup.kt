package com.ralrevel.toc.module.newEnergy

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.privetor.activity.R
import com.privetor.adapter.baseAdapter.SimpleListAdapter
import com.privetor.adapter.holder.ItemConverter
import com.privetor.adapter.holder.ViewHolderHelper
import com.privetor.component.NoScrollGridView
import com.privetor.component.SortPopupWindow
import com.privetor.data.TwoInfo

/**
 * Shows a drop-down grid of sort options and reports the outcome through the abstract
 * onSortSelected. The popup and its adapter are built on the first showPopup call and reused after
 * that. A click stores the option's main text in the sort TextView's tag, and the converter
 * compares that tag with each item to highlight the current choice.
 */
abstract class SortPopup(private val activity: Activity, private var sorts: List<TwoInfo>) {

    private var popupWindow: SortPopupWindow? = null

    fun showPopup(sort: TextView, view: View) {

        // Built once, so the TextView and the sorts passed on the first call stay bound to the
        // adapter and listeners for later calls.
        if (popupWindow == null) {
            val popupView = activity.layoutInflater.inflate(R.layout.popup_new_energy_level, null, false)
            val gv = popupView.findViewById<NoScrollGridView>(R.id.gv_list)
            val adapter = SimpleListAdapter<TwoInfo>(activity, sorts, R.layout.item_new_energy_level_pop).setConverter(SortItemConverter(sort))
            gv.adapter = adapter
            gv.setOnItemClickListener { parent, itemView, position, id ->
                onSortSelected(sorts[position])
                sort.tag = sorts[position].main
                popupWindow!!.dismiss()
            }
            popupWindow = SortPopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true)
            // Tapping the area outside the grid closes the popup, which also reports null.
            popupView.findViewById<View>(R.id.top).setOnClickListener { popupWindow!!.dismiss() }
            popupWindow!!.setOnDismissListener { onSortSelected(null) }
        }
        popupWindow!!.showAsDropDown(view)
    }

    abstract fun onSortSelected(sort: TwoInfo?)

    private class SortItemConverter(val textView: TextView) : ItemConverter<TwoInfo> {
        override fun convert(holder: ViewHolderHelper, item: TwoInfo) {

            val tv = holder.findView<TextView>(R.id.tv_title)
            tv.text = item.main

            // An unset tag highlights nothing.
            if (item.main == (textView.tag?.toString())) {
                tv.setTextColor(Color.parseColor("#FF6600"))
                tv.setBackgroundResource(R.drawable.price_radio_selected)
            } else {
                tv.setTextColor(Color.parseColor("#666666"))
                tv.setBackgroundResource(R.drawable.price_radiob_default)
            }

        }

    }

}
