/*
 * RecyclerView adapter that shows each CategoryInfo name as a selectable tab label. setItems
 * copies the given list into the adapter's own list and rebinds every row. setSelectedPosition
 * changes which label is marked selected and also rebinds every row, so each bound TextView's
 * isSelected flag controls its selected styling. The click listener has to be set before rows are
 * bound, because binding attaches a click handler only when a listener already exists.
 */
package com.ralrevel.toc.module.find

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.privetor.activity.R
import com.privetor.data.infomation.CategoryInfo
import com.privetor.util.UiHelper
import org.jetbrains.anko.dip
import org.jetbrains.anko.sdk27.coroutines.onClick

class CarFriendTabLabAdapter(private val context: Context) : RecyclerView.Adapter<CarFriendTabLabAdapter.VHolder>() {

    private val items = ArrayList<CategoryInfo>()
    /**
     * Index into items whose label is drawn selected. It starts at 0 and is never checked against
     * the list size.
     */
    private var selectedPosition = 0

    interface OnItemClickListener {
        fun onItemClick(view: View, pos: Int)
    }

    private var onItemClickListener: OnItemClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.tab_item_car_friend, parent, false)
        return VHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: VHolder, position: Int) {
        holder.textView.text = items[position].name
        holder.textView.isSelected = position == selectedPosition
        // Only the last label gets a 15dp right margin. The others are reset to 0 because a
        // recycled view would otherwise keep the margin from an earlier binding.
        if (position == items.size - 1) {
            UiHelper.setRightMargin(holder.textView, context.dip(15))
        } else {
            UiHelper.setRightMargin(holder.textView, 0)
        }
        if (onItemClickListener != null) {
            holder.itemView.onClick {
                // layoutPosition is read when the click happens, so the reported index follows the
                // row's current place rather than the position it was bound at.
                onItemClickListener!!.onItemClick(holder.itemView, holder.layoutPosition)
            }
        }
    }

    fun setSelectedPosition(position: Int) {
        selectedPosition = position
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }

    fun setItems(list: ArrayList<CategoryInfo>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    class VHolder(item: View) : RecyclerView.ViewHolder(item) {
        val textView: TextView = item.findViewById<View>(R.id.tab_text) as TextView
    }
}
