/*
 * Builds two popup windows from a stateless object. showQueryMenu inflates a two-item menu and
 * wires each item to log an analytics event, start an activity and close the menu. It then shows
 * the menu directly above the parent view. showColorPopup fills a full-window popup with a
 * three-column grid of strings and marks the entry that equals spString. A newly picked entry is
 * reported through the callback. showQueryMenu shows its popup before returning, but
 * showColorPopup only builds it, so the caller must show the returned window.
 */
package com.ralrevel.toc.helper2

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.GridView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import com.privetor.activity.R
import com.privetor.adapter.baseAdapter.AbstractListAdapter
import com.privetor.adapter.baseAdapter.CommonViewHolder
import com.privetor.util.AnalyticsTracker
import com.privetor.util.CommonUtils
import com.privetor.util.UiHelper
import com.ralrevel.toc.module.accident.AccidentActivity
import com.ralrevel.toc.module.maintenance.MaintenanceQueryActivity
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.dip

object PopupHelper {

    /**
     * 查询维保记录、出险记录菜单。
     */
    @JvmStatic
    fun showQueryMenu(context: Context, parent: View): PopupWindow {
        val view = LayoutInflater.from(context).inflate(R.layout.pop_double_line_list_layout, null)
        // The popup has a fixed size of 144 by 110 dp, and the final true makes it focusable so it
        // takes touches. The fixed height is also what the placement below relies on.
        val popupWindow = PopupWindow(
            view,
            context.dip(144), context.dip(110),
            true
        )
        popupWindow.isOutsideTouchable = true
        val tv1 = view.findViewById<TextView>(R.id.tv_1)
        tv1.text = "查询维保记录"
        // Each item handler runs in the same order: it records the analytics event, starts its
        // activity from the given context, then dismisses the menu.
        tv1.onClick {
            AnalyticsTracker.getInstance().trackEnterMaintenanceQuery("买车查价报告页")
            context.startActivity(Intent(context, MaintenanceQueryActivity::class.java))
            popupWindow.dismiss()
        }
        val tv2 = view.findViewById<TextView>(R.id.tv_2)
        tv2.text = "查询出险记录"
        tv2.onClick {
            AnalyticsTracker.reportKeyValueEvent("进入出险记录查询页", "来源", "买车查价报告页")
            context.startActivity(Intent(context, AccidentActivity::class.java))
            popupWindow.dismiss()
        }
        // getLocationOnScreen fills this array with the parent's top-left x and y. Subtracting the
        // popup height puts the popup's bottom edge on the parent's top edge. For example, a
        // parent at y=1500 and a height of 330 px give y=1170.
        val location = IntArray(2)
        parent.getLocationOnScreen(location)
        popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, location[0], location[1] - popupWindow.height)
        return popupWindow
    }

    fun showColorPopup(
        context: Context,
        titleString: String,
        list: List<String>,
        spString: String,
        callback: (String) -> Unit
    ): PopupWindow {
        val view = LayoutInflater.from(context).inflate(R.layout.pop_color, null)
        view.isFocusable = true
        view.isFocusableInTouchMode = true
        view.findViewById<TextView>(butterknife.R.id.title).text = titleString
        // The popup covers the whole window.
        val mPopupWindow = PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true)
        mPopupWindow.isOutsideTouchable = true
        // A background drawable lets outside touches dismiss the popup.
        mPopupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        view.findViewById<View>(R.id.iv_close).onClick {
            mPopupWindow.dismiss()
        }
        val mListView = view.findViewById<GridView>(R.id.gv_pop)
        mListView.numColumns = 3
        // Each string in the list fills one pop_car_color_item cell, and the cell's text is the
        // string itself.
        mListView.adapter = object : AbstractListAdapter<String>(
            context,
            list,
            R.layout.pop_car_color_item
        ) {
            override fun convert(viewHolder: CommonViewHolder, t: String) {
                val carView1 = viewHolder.findView(R.id.tv_color) as TextView
                viewHolder.setText(R.id.tv_color, t)
                // mutate() gives this cell its own drawable state, so the stroke set below does
                // not leak into other views that share the same resource drawable.
                val drawable =
                    ContextCompat.getDrawable(context, R.drawable.radiob_new)?.mutate() as GradientDrawable?
                if (CommonUtils.isNotEmpty(spString) && t == spString) {
                    carView1.setTextColor(context.resources.getColor(R.color.orange))
                    drawable?.setStroke(UiHelper.dpToPx(context,0.5f), -39424)
                } else {
                    carView1.setTextColor(context.resources.getColor(R.color.text2))
                    drawable?.setStroke(UiHelper.dpToPx(context,0.5f), -986896)
                }
                ViewCompat.setBackground(carView1, drawable)
            }
        }
        mListView.onItemClickListener =
            AdapterView.OnItemClickListener { _, _, position, _ ->
                val clickData = list[position]
                // Tapping the entry that is already selected just closes the popup. The callback
                // therefore fires only when a different string is picked.
                if (clickData == spString) {
                    mPopupWindow.dismiss()
                    return@OnItemClickListener
                }
                callback(clickData)
                mPopupWindow.dismiss()
            }

        // The window is returned without being shown.
        return mPopupWindow
    }
}
