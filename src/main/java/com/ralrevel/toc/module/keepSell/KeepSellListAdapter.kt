/*
 * Binds a list of keep-sell pricing orders to swipeable rows that have an optional checkbox for
 * batch selection. onBindViewHolder turns each order's status code ("0", "1", "2", "-4") into a
 * label, a colour, whether the checkbox can be clicked and whether the row can swipe. A row click
 * either toggles selection or opens a dialog, the payment screen or the report page, depending on
 * that status. Selection state lives in two shared position lists, and the mode flags are set
 * through setters that never refresh the list, so callers must call notifyDataSetChanged
 * themselves. The swipe-out delete button reports the row's order id through the DeleteOrder
 * callback.
 */
package com.ralrevel.toc.module.keepSell

import com.privetor.util.CommonUtils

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
import com.privetor.component.SelectAllCallback
import com.privetor.component.swipe.SwipeLayout
import com.privetor.component.swipe.adapters.RecyclerSwipeAdapter
import com.privetor.data.DataLoader
import com.privetor.data.keepsell.KeepSellOrderListBean
import com.privetor.util.BaseDialogBuilder
import com.privetor.util.AnalyticsTracker
import com.ralrevel.toc.util.gone
import com.ralrevel.toc.util.visible

import org.jetbrains.anko.startActivity

/**
 * The activity is used to inflate rows, read colours, build dialogs and start screens.
 */
class KeepSellListAdapter(private val activity_: Activity, listData: ArrayList<KeepSellOrderListBean>) : RecyclerSwipeAdapter<KeepSellListAdapter.ViewHolder>() {

    /**
     * init stores the caller's list itself, so setData clearing and refilling it also changes the
     * list the caller passed in.
     */
    private var listData_ = ArrayList<KeepSellOrderListBean>()

    private var deleteOrder: DeleteOrder? = null

    private var deleteStatus = false
    private var batchDeleteEnabled: Boolean = false

    /**
     * Holds the adapter positions checked in batch mode. The contains checks keep entries unique,
     * and setBatchDeleteEnabled empties the list.
     */
    private val selectedPositions = arrayListOf<Int>()
    private var selectAllCallback: SelectAllCallback? = null

    private var swipeEnabled: Boolean = false
    /**
     * Holds positions that can never be selected. They are ignored by both click handlers and
     * subtracted from the row count in the select-all check.
     */
    private val stopSelectedPositions = arrayListOf<Int>()
    private val loadingDialog = LoadingDialog(activity_).apply {
        setMessage("加载中")
    }

    init {
        listData_ = listData
    }

    override fun getSwipeLayoutResourceId(position: Int): Int {
        return R.id.sl_message
    }

    override fun getItemViewType(position: Int): Int {
        return TYPE_ITEM
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(activity_).inflate(R.layout.listview_item_accurate_price_history, parent, false), viewType)
    }

    inner class ViewHolder(internal var convertView: View, viewType: Int) : RecyclerView.ViewHolder(convertView) {
        internal var datetime = convertView.findViewById<View>(R.id.datetime) as TextView
        internal var status = convertView.findViewById<View>(R.id.status) as TextView
        internal var series_name = convertView.findViewById<View>(R.id.series_name) as TextView
        internal var vin = convertView.findViewById<View>(R.id.vin) as TextView
        var swipeLayout = convertView.findViewById<View>(R.id.sl_message) as SwipeLayout
        internal var ll_delete = convertView.findViewById<View>(R.id.ll_delete) as LinearLayout
        internal var delete = convertView.findViewById<View>(R.id.delete) as TextView
        internal var cb = convertView.findViewById<View>(R.id.cb_select) as CheckBox
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        mItemManger.bind(holder.itemView, position)

        val bean = listData_[position]
        // Holders are recycled, so the checked state is restored from selectedPositions on every
        // bind rather than kept in the view.
        if (batchDeleteEnabled) {
            holder.cb.visible()
            holder.cb.isChecked = selectedPositions.contains(position)
        } else {
            holder.cb.gone()
        }

        val convertView = holder.convertView
        val clickListener = MessageItemClickListener(holder)

        // Swipe starts off and only statuses "1", "2" and "-4" turn it back on from swipeEnabled.
        // Status "0" rows and rows with unknown codes therefore never swipe.
        holder.swipeLayout.isSwipeEnabled = false
        val status = bean.status
        holder.series_name.text = bean.model_name
        when (status) {
            //正在评估
            "0" -> {
                holder.cb.isClickable = false
                holder.cb.setBackgroundResource(R.drawable.circle_d)
                holder.status.text = "评估中"
                holder.status.setTextColor(activity_.resources.getColor(R.color.orderList_4bc4fb))
            }
            //评估完成未支付
            "1" -> {
                //右滑设置
                holder.swipeLayout.isSwipeEnabled = swipeEnabled

                holder.cb.isClickable = true
                holder.cb.setBackgroundResource(R.drawable.delete_select)
                holder.status.text = "待支付"
                holder.status.setTextColor(activity_.resources.getColor(R.color.orange))
            }
            //报告已出
            "2" -> {
                //右滑设置
                holder.swipeLayout.isSwipeEnabled = swipeEnabled

                holder.cb.isClickable = true
                holder.cb.setBackgroundResource(R.drawable.delete_select)
                holder.status.text = "报告已出"
                holder.status.setTextColor(activity_.resources.getColor(R.color.orderList_4bc4fb))
            }
            //交易关闭
            "-4" -> {

                //右滑设置
                holder.swipeLayout.isSwipeEnabled = swipeEnabled

                holder.cb.isClickable = true
                holder.cb.setBackgroundResource(R.drawable.delete_select)
                holder.status.text = "交易关闭"
                holder.status.setTextColor(activity_.resources.getColor(R.color.text2))
            }
        }

            holder.swipeLayout.showMode =
                    SwipeLayout.ShowMode.PullOut

        holder.delete.setOnClickListener(clickListener)

        //cb的选择点击事件
        val checkBoxClickable = holder.cb.isClickable
        holder.cb.setOnClickListener {
            // The position is the one captured at bind time, not looked up at click time.
            if (stopSelectedPositions.contains(position)) {
                return@setOnClickListener
            }
            if (holder.cb.isChecked) {
                if (!selectedPositions.contains(position))
                    selectedPositions.add(position)
            } else {
                selectedPositions.remove(position)
            }
            // Select-all is reported when every selectable row is checked. For example, with 10
            // rows and 3 excluded, 7 selected gives true and 6 gives false.
            if (selectedPositions.size == listData_.size - stopSelectedPositions.size) {
                selectAllCallback?.setSelectAll(true)
            } else {
                selectAllCallback?.setSelectAll(false)
            }

        }
        holder.cb.isClickable = checkBoxClickable

        //列表点击事件
        convertView.setOnClickListener {
            val cb = it.findViewById<View>(R.id.cb_select) as CheckBox
            if (cb.visibility == View.VISIBLE) {
                if (stopSelectedPositions.contains(position)) {
                    return@setOnClickListener
                }
                cb.isChecked = !cb.isChecked
                if (cb.isChecked) {
                    if (!selectedPositions.contains(position))
                        selectedPositions.add(position)
                } else {
                    selectedPositions.remove(position)
                }
                if (selectedPositions.size == listData_.size - stopSelectedPositions.size) {
                    selectAllCallback?.setSelectAll(true)
                } else {
                    selectAllCallback?.setSelectAll(false)
                }
            } else {
                val swipe = holder.swipeLayout
                if (swipe.openStatus == SwipeLayout.Status.Open) {
                    swipe.close(true)
                } else {
                    // status was read when the row was bound, so the action follows the data as it
                    // was at that bind.
                    when (status) {
                        //正在评估
                        "0" -> {
                            BaseDialogBuilder(activity_).setMessage("正在评估车辆， 请稍后查看").setPositiveText("我知道了").hideButtons().create().show()
                        }
    //评估完成未支付
                        "1" -> {
                            AnalyticsTracker.reportKeyValueEvent("进入保卖定价支付页", "来源", "保卖定价订单页")
                            // The order's price, model, city, registration date and mileage are
                            // passed to KeepSellPayActivity as extras under these keys.
                            activity_.startActivity<KeepSellPayActivity>("orderId" to bean.order_id,
                                    "price" to bean.price,
                                    "model_name" to bean.model_name,
                                    "city" to bean.licence_city_name,
                                    "date" to bean.reg_date,
                                    "mile" to (bean.mileage))
                        }
                    //报告已出
                        "2" -> {
                            // The report page address is the server URL plus a fixed path, with
                            // the order's task_no as a query parameter.
                            CommonUtils.openLink(DataLoader.getServerURL() + "/h5pages/H5pages/sell_insurance?task_no=${bean.task_no}", activity_, "保卖定价报告", false)
                        }
                    //交易关闭
                        "-4" -> {
                            BaseDialogBuilder(activity_).setMessage("因长时间未付款，交易已关闭。").hideButtons().setPositiveText("确定").create().show()
                        }
                        else -> {
                            // Any status code outside the four handled ones only logs; the row
                            // gets no label change and no action.
                            Log.i("VinListAdapter", "onBindViewHolder: 订单状态错误")
                        }
                    }
                }
            }
        }

        holder.datetime.text = CommonUtils.toDateOnlyFormat(bean.add_time)
        holder.vin.text = bean.order_id
    }

    override fun getItemCount(): Int {
        return listData_.size
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * The rows are not refreshed here; the caller must notify the adapter after replacing the
     * data.
     */
    fun setData(infoList: List<KeepSellOrderListBean>) {
        listData_.clear()
        listData_.addAll(infoList)
    }

    interface DeleteOrder {
        fun onDeleteOrder(order: String)
    }

    //获取删除接口
    fun setDeleteOrder(deleteOrder: DeleteOrder) {
        this.deleteOrder = deleteOrder
    }

    fun setSelectAllCallback(callback: SelectAllCallback) {
        selectAllCallback = callback
    }

    fun setSwipeEnabled(enabled: Boolean) {
        swipeEnabled = enabled
    }

    /**
     * Batch mode and swipe are exclusive: turning batch mode on disables swiping and off
     * re-enables it. The selection is dropped either way, and visible rows update only after a
     * refresh.
     */
    fun setBatchDeleteEnabled(value: Boolean) {
        batchDeleteEnabled = value
        setSwipeEnabled(!value)
        selectedPositions.clear()
    }

    fun isDeleteStatus(): Boolean {
        return deleteStatus
    }


    fun setDeleteStatus(deleteStatus: Boolean) {
        this.deleteStatus = deleteStatus
    }

    /**
     * Returns the live list, so changes made by the caller change the adapter's selection.
     */
    fun getSelectedPositions(): ArrayList<Int> {
        return selectedPositions
    }

    fun getStopSelectedPositions(): ArrayList<Int> {
        return stopSelectedPositions
    }

    /**
     * Indices of the given list are stored as positions, so they match rows only when that list is
     * in the adapter's order. Only status "0" orders are added, without duplicates, and earlier
     * entries are kept.
     */
    fun setStopSelectedPositions(list: ArrayList<KeepSellOrderListBean>) {
        list.forEachIndexed { index, keepSellOrderListBean ->
            if (keepSellOrderListBean.status == "0" && !stopSelectedPositions.contains(index)) {
                stopSelectedPositions.add(index)
            }
        }
    }

    fun clearStopSelectedPositions() {
        stopSelectedPositions.clear()
    }

    companion object {
        private const val SWITCH = 0
        private const val TYPE_ITEM = 0
    }

    /**
     * The position is read at click time from adapterPosition instead of being captured at bind. A
     * click is ignored while the row has no position, as during removal.
     */
    inner class MessageItemClickListener(internal var vh_: ViewHolder) : View.OnClickListener {

        override fun onClick(v: View) {
            val pos = vh_.adapterPosition
            if (pos == RecyclerView.NO_POSITION) return
            val message = listData_[pos]
            when (v.id) {
                R.id.delete,
                R.id.ll_delete -> {
                    // Only the order id is handed over; removing the order and refreshing the list
                    // are left to whoever set the DeleteOrder callback.
                    deleteOrder!!.onDeleteOrder(message.order_id!!)
                }
            }
        }
    }
}
