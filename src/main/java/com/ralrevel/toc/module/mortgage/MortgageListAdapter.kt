/*
 * Shows a list of order entries as swipeable RecyclerView rows, each with title, update time, VIN,
 * order id and a status label whose text, color, checkbox look and swipe ability are chosen from
 * the entry's numeric status. A row tap toggles selection in edit mode, closes an open swipe, or
 * otherwise acts on the status by showing a dialog or opening the re-query, payment or report
 * screen. Selection is kept as row indices in selectedPositions, filtered by disabledPositions,
 * and each change tells toggleListener whether every selectable row is checked. The swipe delete
 * button hands the order id to OrderDeleteCallback. No setter here and not replaceData calls
 * notifyDataSetChanged, so the caller must refresh rows after changing mode, data or disabled
 * positions.
 */
package com.ralrevel.toc.module.mortgage

import android.app.Activity
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.privetor.activity.R
import com.privetor.component.LoadingDialog
import com.privetor.component.ToggleListener
import com.privetor.component.swipe.SwipeLayout
import com.privetor.component.swipe.adapters.RecyclerSwipeAdapter
import com.privetor.data.accident_vehicle.AccidentVehicleOrderListInfo
import com.privetor.util.BaseDialogBuilder
import com.privetor.util.CommonUtils
import com.ralrevel.toc.component.VinCopyListener
import com.ralrevel.toc.module.common_pay.CommonPayActivity
import com.ralrevel.toc.module.webview.SimpleWebViewActivity
import com.ralrevel.toc.tracking.Tracker
import com.ralrevel.toc.util.StringUtils
import com.ralrevel.toc.util.hide
import com.ralrevel.toc.util.show

/**
 * The constructor list is kept by reference, so replaceData clears and refills the caller's own
 * ArrayList.
 */
class MortgageListAdapter(private val activity: Activity, listData: ArrayList<AccidentVehicleOrderListInfo.ListsInfo>) : RecyclerSwipeAdapter<RecyclerView.ViewHolder>() {
    private var listData: ArrayList<AccidentVehicleOrderListInfo.ListsInfo>


    private val loadingDialog: LoadingDialog
    private var editMode: Boolean = false
    private var toggleListener: ToggleListener? = null
    private var deleteCallback: OrderDeleteCallback? = null
    /**
     * Holds row indices, not order ids; only setEditMode empties it, so replaceData leaves old
     * indices in place.
     */
    public val selectedPositions = ArrayList<Int>()
    /**
     * Filled only by computeDisabledPositions and emptied only by clearDisabledPositions;
     * bind-time and click-time checks both read it.
     */
    public val disabledPositions = ArrayList<Int>()
    var selectAll: Boolean = false
    /**
     * Applied per row only for statuses -4, -2, 1 and 3; setEditMode sets it to the opposite of
     * the edit flag.
     */
    var swipeAllowed: Boolean = false

    init {
        loadingDialog = LoadingDialog(activity)
        loadingDialog.setMessage("加载中")
        this.listData = listData
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindViewHolder(holder as ViewHolder, position)
    }

    override fun onCreateViewHolder(group: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createItemHolder(group, viewType)
    }

    /**
     * Every row uses the same swipe layout id, whatever the position.
     */
    override fun getSwipeLayoutResourceId(position: Int): Int {
        return R.id.sl_message
    }

    fun bindViewHolder(holder: ViewHolder, position: Int) {
        mItemManger.bind(holder.itemView, position)
        if (position < 0 || position >= listData.size) {
            return
        }
        val info = listData[position]
        if (editMode) {
            show(holder.selectBox)
            holder.selectBox.isChecked = selectedPositions.contains(position)
        } else {
            hide(holder.selectBox)
        }
        val deleteListener = DeleteClickListener(holder)
        // Swipe starts disabled on each bind because holders are reused; statuses -1, 4, 2 and any
        // unknown value keep it off.
        holder.swipeLayout.setSwipeEnabled(false)
        // Both optional texts are hidden first so a recycled holder does not keep them from an
        // earlier status; only -2 and 1 show one again.
        hide(holder.requeryStatusText)
        hide(holder.failReasonText)
        // Labels read closed, refunded, refunding, awaiting payment, querying and report ready for
        // -4, -2, -1/4, 1, 2 and 3; an unknown status keeps whatever the recycled holder last
        // showed.
        when (info.status) {
            -4 -> {
                holder.swipeLayout.setSwipeEnabled(swipeAllowed)
                holder.statusText.text = "交易关闭"
                holder.statusText.setTextColor(activity.resources.getColor(R.color.text2))
                holder.selectBox.isClickable = true
                holder.selectBox.setBackgroundResource(R.drawable.delete_select)
            }
            -2 -> {
                holder.swipeLayout.setSwipeEnabled(swipeAllowed)
                holder.statusText.text = "已退款"
                holder.statusText.setTextColor(activity.resources.getColor(R.color.text2))
                holder.selectBox.isClickable = true
                holder.selectBox.setBackgroundResource(R.drawable.delete_select)
                if (StringUtils.isNotEmpty(info.failed_reason)) {
                    show(holder.failReasonText)
                    holder.failReasonText.text = info.failed_reason
                } else {
                    hide(holder.failReasonText)
                }
            }
            -1, 4 -> {
                holder.statusText.text = "退款中"
                holder.statusText.setTextColor(activity.resources.getColor(R.color.orange))
                holder.selectBox.isClickable = false
                holder.selectBox.setBackgroundResource(R.drawable.circle_d)
            }
            1 -> {
                holder.swipeLayout.setSwipeEnabled(swipeAllowed)
                holder.statusText.text = "待支付"
                holder.statusText.setTextColor(activity.resources.getColor(R.color.orange))
                holder.selectBox.isClickable = true
                holder.selectBox.setBackgroundResource(R.drawable.delete_select)
                holder.requeryStatusText.setBackgroundResource(R.drawable.button_12dp_solid_ff6600)
                holder.requeryStatusText.text = "去支付"
                show(holder.requeryStatusText)
            }
            2 -> {
                holder.statusText.text = "查询中"
                holder.statusText.setTextColor(activity.resources.getColor(R.color.orderList_4bc4fb))
                holder.selectBox.isClickable = false
                holder.selectBox.setBackgroundResource(R.drawable.circle_d)
            }
            3 -> {
                holder.swipeLayout.setSwipeEnabled(swipeAllowed)
                holder.statusText.text = "报告已出"
                holder.statusText.setTextColor(activity.resources.getColor(R.color.orderList_4bc4fb))
                holder.selectBox.isClickable = true
                holder.selectBox.setBackgroundResource(R.drawable.delete_select)
            }
        }
        holder.swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut)
        holder.swipeLayout.setOnLongClickListener(VinCopyListener(info.vin))
        holder.deleteText.setOnClickListener(deleteListener)
        // setOnClickListener makes a view clickable, so the value chosen by the status branch is
        // saved here and restored below.
        val checkBoxClickable = holder.selectBox.isClickable
        holder.selectBox.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Uses the position captured at bind time, unlike DeleteClickListener, which reads
                // adapterPosition at click time.
                if (disabledPositions.contains(position)) return
                updateSelection(holder.selectBox, position)
            }
        })
        holder.selectBox.isClickable = checkBoxClickable
        holder.convertView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The checkbox is found from the clicked row view and is visible only in edit
                // mode, because bind shows or hides it by editMode.
                val selectBox = v.findViewById<View>(R.id.cb_select) as CheckBox
                // In edit mode a row tap flips the box directly, even when the box itself is not
                // clickable; only disabledPositions stops it, so a status 2 row at index 3 is
                // ignored once 3 has been added there.
                if (selectBox.visibility == View.VISIBLE) {
                    if (disabledPositions.contains(position)) return
                    selectBox.isChecked = !selectBox.isChecked
                    updateSelection(selectBox, position)
                    return
                }
                val swipe = holder.swipeLayout
                // With the swipe menu open, the first tap only closes it and does nothing else.
                if (swipe.openStatus === SwipeLayout.Status.Open) {
                    swipe.close(true)
                    return
                }
                when (info.status) {
                    -4 -> {
                        BaseDialogBuilder(activity)
                            .setMessage("因长时间未付款，交易已关闭，是否更新信息并重新查询？")
                            .setPositiveText("确定")
                            .setNegativeText("取消")
                            .setPositiveListener(object : View.OnClickListener {
                                override fun onClick(view: View) {
                                    // Opens MortgageStateActivity with the VIN, plate number and
                                    // current order id as old_id.
                                    org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(activity, MortgageStateActivity::class.java, arrayOf(("vin" to info.vin), ("car_number" to info.carNumber), ("old_id" to info.orderId)))
                                }
                            }).create().show()
                    }
                    -2 -> {
                        BaseDialogBuilder(activity)
                            .setMessage("查询失败，退款已经返还至您的支付账户，请注意查收")
                            .setPositiveText("我知道了").hideButtons().create().show()
                    }
                    -1, 4 -> {
                        BaseDialogBuilder(activity)
                            .setMessage("查询失败，您支付的金额将在1个工作内返回您的账户")
                            .setPositiveText("我知道了").hideButtons().create().show()
                    }
                    1 -> {
                        // Logs a tracking event before opening the payment screen with the VIN,
                        // order id, price and a fixed type extra.
                        Tracker().putParam("来源", "订单列表页").onEvent("进入抵押核验状态支付页")
                        org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(activity, CommonPayActivity::class.java, arrayOf(("vin" to info.vin), ("orderId" to info.orderId), ("price" to info.price), ("type" to "28")))
                    }
                    2 -> {
                        BaseDialogBuilder(activity)
                            .setMessage("正在查询中，请稍后查看")
                            .setPositiveText("我知道了").hideButtons().create().show()
                    }
                    3 -> {
                        // Opens the web view with the entry's report URL.
                        org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(activity, SimpleWebViewActivity::class.java, arrayOf(("url" to info.getReportUrl())))
                    }
                    else -> Log.i("VinListAdapter", "onBindViewHolder: 订单状态错误")
                }
            }
        })
        holder.seriesNameText.text = info.title
        holder.datetimeText.text = "时    间：" + CommonUtils.formatDateTimeSmart(info.updateTime)
        holder.vinText.text = "车架号：" + info.vin
        holder.orderText.text = "订单号：" + info.orderId
    }

    /**
     * Adds an index only when absent, so repeated taps never count twice; remove takes the Int as
     * a value, not an index. With 10 rows and 2 disabled, the listener receives true only when 8
     * indices are selected.
     */
    private fun updateSelection(box: CheckBox, position: Int) {
        if (box.isChecked) {
            if (!selectedPositions.contains(position)) {
                selectedPositions.add(position)
            }
        } else {
            selectedPositions.remove(position)
        }
        // All selectable items are checked when the selection covers every non-disabled position
        toggleListener?.onToggled(selectedPositions.size == listData.size - disabledPositions.size)
    }

    override fun getItemCount(): Int {
        return listData.size
    }

    fun createItemHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Every row inflates the same layout, matching the single view type returned below.
        val v = LayoutInflater.from(activity).inflate(R.layout.listview_item_vin_history, parent, false)
        return ViewHolder(v, viewType)
    }

    override fun getItemViewType(position: Int): Int {
        return ADAPTER_TYPE
    }

    /**
     * Mutates the stored list in place and leaves selectedPositions and disabledPositions
     * untouched.
     */
    fun replaceData(infoList: List<AccidentVehicleOrderListInfo.ListsInfo>) {
        listData.clear()
        listData.addAll(infoList)
    }

    /**
     * Item ids equal positions, so they change whenever rows shift.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    fun setDeleteCallback(deleteOrder: OrderDeleteCallback) {
        deleteCallback = deleteOrder
    }


    inner class DeleteClickListener( var holder: ViewHolder) : View.OnClickListener {


        override fun onClick(v: View) {
            // NO_POSITION is returned while the holder is not bound to a current row, so the click
            // is dropped instead of indexing listData.
            val position = holder.adapterPosition
            if (position == RecyclerView.NO_POSITION) return
            val info = listData[position]
            val viewId = v.id
            when (viewId) {
                // Both the delete text and the delete container ids are accepted, though bind
                // attaches this listener only to deleteText.
                R.id.delete, R.id.ll_delete -> {
                    deleteCallback?.onDelete(info.orderId)
                    return
                }
                else -> return
            }
        }
    }

    interface OrderDeleteCallback {
        fun onDelete(orderId: String)
    }

    /**
     * Looks up each row view once, so bind only sets values and listeners.
     */
    inner class ViewHolder(var convertView: View, viewType: Int) : RecyclerView.ViewHolder(convertView) {
        var orderText: TextView
        var datetimeText: TextView
        var statusText: TextView
        var seriesNameText: TextView
        var vinText: TextView
        var swipeLayout: SwipeLayout
        var deleteLayout: LinearLayout
        var deleteText: TextView
        var selectBox: CheckBox
        var failReasonText: TextView
        var requeryStatusText: TextView

        init {
            orderText = convertView.findViewById<View>(R.id.tv_order) as TextView
            datetimeText = convertView.findViewById<View>(R.id.datetime) as TextView
            statusText = convertView.findViewById<View>(R.id.status) as TextView
            seriesNameText = convertView.findViewById<View>(R.id.series_name) as TextView
            vinText = convertView.findViewById<View>(R.id.vin_history_item_car_vin_normal) as TextView
            swipeLayout = convertView.findViewById<View>(R.id.sl_message) as SwipeLayout
            deleteLayout = convertView.findViewById<View>(R.id.ll_delete) as LinearLayout
            deleteText = convertView.findViewById<View>(R.id.delete) as TextView
            selectBox = convertView.findViewById<View>(R.id.cb_select) as CheckBox
            // The view type is inferred from the property's declared type, so no cast is needed.
            failReasonText = convertView.findViewById(R.id.tv_fail_reason)
            requeryStatusText = convertView.findViewById(R.id.tv_requery_status)

        }
    }

    fun setToggleListener(callback: ToggleListener) {
        toggleListener = callback
    }

    /**
     * Entering or leaving edit mode drops all selections and flips swipe permission, but keeps
     * disabledPositions.
     */
    fun setEditMode(editing: Boolean) {
        editMode = editing
        swipeAllowed = !editing
        selectedPositions.clear()
    }

    // Orders that are being queried or refunded cannot be selected
    fun computeDisabledPositions(list: ArrayList<AccidentVehicleOrderListInfo.ListsInfo>) {
        // Only adds indices and never removes them, so a status that later changes stays disabled
        // until clearDisabledPositions; indices match rows only if the list has the adapter's
        // order. For statuses [1, 2, -1, 3] it adds 1 and 2.
        for (i in 0 until list.size) {
            when (list[i].status) {
                2, 4, -1 -> {
                    if (!disabledPositions.contains(i)) {
                        disabledPositions.add(i)
                    }
                }
            }
        }
    }

    fun clearDisabledPositions() {
        disabledPositions.clear()
    }

    companion object {
        /**
         * The single view type returned by getItemViewType for every row.
         */
        private val ADAPTER_TYPE = 0
        private val DEFAULT_FLAG = 0
    }
}
