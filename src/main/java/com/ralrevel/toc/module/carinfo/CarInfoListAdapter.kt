/*
 * Shows a list of vehicle-report orders as RecyclerView rows that can be swiped to delete and that
 * support a multi-select edit mode. Each row's numeric status sets its label, its colour, whether
 * it can be swiped, whether its checkbox responds, and what a tap on the row does: a dialog, the
 * report web page, or the payment flow. Selection is stored as row indexes in selectedPositions,
 * and rows listed in disabledPositions are left out. The host receives an "all selected" flag
 * through setCallback and delete requests by order id through setDeleteListener. Both lists hold
 * indexes, so they only match the rows while listData keeps its order.
 */
package com.ralrevel.toc.module.carinfo

import android.app.Activity
import android.content.Context
import android.content.Intent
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
import com.privetor.data.accident_vehicle.AccidentVehicleOrderListInfo.ListsInfo
import com.privetor.util.BaseDialogBuilder
import com.privetor.util.CommonUtils
import com.ralrevel.toc.component.VinCopyListener
import com.ralrevel.toc.module.common_pay.CommonPayActivity
import com.ralrevel.toc.module.webview.SimpleWebViewActivity
import com.ralrevel.toc.tracking.Tracker
import com.ralrevel.toc.util.StringUtils
import com.ralrevel.toc.util.bindToActivity
import com.ralrevel.toc.util.hide
import com.ralrevel.toc.util.show
import com.branerio.result.RxKtResult
import org.jetbrains.anko.startActivity

/**
 * listData is the same list that replaceData clears and refills, so every position used here
 * indexes into it.
 */
class CarInfoListAdapter(activity_: Activity, private var listData: ArrayList<ListsInfo>) : RecyclerSwipeAdapter<CarInfoListAdapter.ViewHolder>() {

    private val activity: Activity = activity_
    private var editMode = false
    var selectAll = false
    private var swipeEnabled = false
    /**
     * Holds the indexes of the checked rows; setEditMode empties it.
     */
    val selectedPositions = arrayListOf<Int>()
    /**
     * Holds the indexes of rows whose status is 2, 4 or -1; taps cannot select these rows in edit
     * mode.
     */
    val disabledPositions = arrayListOf<Int>()
    private var callback: ToggleListener? = null
    private var deleteListener: CarDataSource? = null
    private val loadingDialog = LoadingDialog(activity)

    init {
        loadingDialog.setMessage("加载中")
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(activity).inflate(R.layout.listview_item_vin_history, parent, false)
        return ViewHolder(view, viewType)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The swipe helper binds the row before the bounds check, so even an out-of-range row is
        // registered with it.
        mItemManger.bind(holder.itemView, position)
        if (position < 0 || position >= listData.size) {
            return
        }
        val info = listData[position]
        if (editMode) {
            holder.checkBox.show()
            // The checked state is restored from selectedPositions because a recycled view may
            // still carry the previous row's state.
            holder.checkBox.isChecked = selectedPositions.contains(position)
        } else {
            holder.checkBox.hide()
        }
        val c = DeleteClickListener(holder)
        // Swipe is off by default and is turned on only in the -4, -2, 1 and 3 branches, using
        // swipeEnabled. Statuses -1, 2 and 4 can never be swiped.
        holder.swipeLayout.setSwipeEnabled(false)
        holder.requeryStatusText.hide()
        holder.failReasonText.hide()

        // status is captured at bind time, so the row click handler below acts on the status the
        // row had when it was last bound.
        val status = info.status
        when (status) {
            -4 -> {
                holder.swipeLayout.setSwipeEnabled(swipeEnabled)
                holder.statusText.setText("交易关闭")
                holder.statusText.setTextColor(activity.resources.getColor(R.color.text2))
                holder.checkBox.isClickable = true
                holder.checkBox.setBackgroundResource(R.drawable.delete_select)
            }
            -2 -> {
                holder.swipeLayout.setSwipeEnabled(swipeEnabled)
                holder.statusText.setText("已退款")
                holder.statusText.setTextColor(activity.resources.getColor(R.color.text2))
                holder.checkBox.isClickable = true
                holder.checkBox.setBackgroundResource(R.drawable.delete_select)
                // A refunded row shows the failure reason only when one is present; otherwise the
                // view stays hidden.
                if (StringUtils.isNotEmpty(info.failed_reason)) {
                    holder.failReasonText.show()
                    holder.failReasonText.setText(info.failed_reason)
                } else {
                    holder.failReasonText.hide()
                }
            }
            -1, 4 -> {
                holder.statusText.setText("退款中")
                holder.statusText.setTextColor(activity.resources.getColor(R.color.orange))
                // Refunding and querying rows get a non-clickable checkbox with a different
                // background, which matches the statuses that computeDisabledPositions collects.
                holder.checkBox.isClickable = false
                holder.checkBox.setBackgroundResource(R.drawable.circle_d)
            }
            1 -> {
                holder.swipeLayout.setSwipeEnabled(swipeEnabled)
                holder.statusText.setText("待支付")
                holder.statusText.setTextColor(activity.resources.getColor(R.color.orange))
                holder.checkBox.isClickable = true
                holder.checkBox.setBackgroundResource(R.drawable.delete_select)
                // Only an unpaid row shows the pay button in requeryStatusText; every other status
                // leaves it hidden from the reset above.
                holder.requeryStatusText.setBackgroundResource(R.drawable.button_12dp_solid_ff6600)
                holder.requeryStatusText.setText("去支付")
                holder.requeryStatusText.show()
            }
            2 -> {
                holder.statusText.setText("查询中")
                holder.statusText.setTextColor(activity.resources.getColor(R.color.orderList_4bc4fb))
                holder.checkBox.isClickable = false
                holder.checkBox.setBackgroundResource(R.drawable.circle_d)
            }
            3 -> {
                holder.swipeLayout.setSwipeEnabled(swipeEnabled)
                holder.statusText.setText("报告已出")
                holder.statusText.setTextColor(activity.resources.getColor(R.color.orderList_4bc4fb))
                holder.checkBox.isClickable = true
                holder.checkBox.setBackgroundResource(R.drawable.delete_select)
            }
            else -> {
            }

        }
        holder.swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut)
        holder.swipeLayout.setOnLongClickListener(VinCopyListener(info.vin))
        holder.deleteText.setOnClickListener(c)
        // setOnClickListener makes a View clickable, so the flag chosen by the status is saved
        // here and restored afterwards.
        val checkBoxClickable = holder.checkBox.isClickable
        holder.checkBox.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Both this handler and the row handler use the position captured at bind time,
                // unlike DeleteClickListener, which reads adapterPosition when the click happens.
                if (disabledPositions.contains(position)) {
                    return
                }
                updateSelection(holder.checkBox, position)
            }

        })
        holder.checkBox.isClickable = checkBoxClickable
        holder.rootView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val cbSelect = view.findViewById<View>(R.id.cb_select) as CheckBox
                // A visible checkbox means edit mode. The row tap then toggles selection and does
                // not open anything, unless the row is disabled.
                if (cbSelect.visibility == View.VISIBLE) {
                    if (disabledPositions.contains(position)) {
                        return
                    }
                    cbSelect.isChecked = !cbSelect.isChecked
                    updateSelection(cbSelect, position)
                    return
                }
                val swipeLayout = holder.swipeLayout
                // If the row is swiped open, the first tap only closes it. The status action runs
                // on a later tap.
                if (swipeLayout.openStatus == SwipeLayout.Status.Open) {
                    swipeLayout.close(true)
                    return
                }
                when (status) {
                    -4 -> BaseDialogBuilder(activity).setMessage("因长时间未付款，交易已关闭，是否更新信息并重新查询？")
                            .setPositiveText("确定").setNegativeText("取消").setPositiveListener(object : View.OnClickListener {
                                override fun onClick(v: View?) {
                                    // A closed order is queried again by opening CarInfoActivity
                                    // with the old order's data, passed as old_id.
                                    activity.startActivity<CarInfoActivity>(
                                            "vin" to info.vin,
                                            "car_number" to info.carNumber,
                                            "old_id" to info.orderId,
                                            "engine" to info.engineNo,
                                            "car_type_id" to info.carType
                                    )
                                }
                            }).create().show()
                    -1, 4 -> BaseDialogBuilder(activity).setMessage("查询失败，您支付的金额将在1个工作内返回您的账户").setPositiveText("我知道了").hideButtons().create().show()
                    -2 -> BaseDialogBuilder(activity).setMessage("查询失败，退款已经返还至您的支付账户，请注意查收").setPositiveText("我知道了").hideButtons().create().show()
                    2 -> BaseDialogBuilder(activity).setMessage("正在查询中，请稍后查看").setPositiveText("我知道了").hideButtons().create().show()
                    3 -> activity.startActivity<SimpleWebViewActivity>("url" to info.reportUrl)
                    // For an unpaid order, a tracking event is sent and CommonPayActivity is
                    // started for a result. When a result arrives, the order status is queried and
                    // the returned url opens in the web view. Errors are only printed. The
                    // subscription is tied to the activity through bindToActivity.
                    1 -> {
                        Tracker().putParam("来源", "订单列表页").onEvent("进入车辆信息核验支付页")
                        val context: Context = activity
                        // The extras carry the vin, the order id, the price and a fixed type of
                        // "27" to the payment screen.
                        val pairs = arrayOf<Pair<String, Any?>>("vin" to info.vin, "orderId" to info.orderId, "price" to info.price, "type" to "27")
                        RxKtResult.with(context).start(Intent(context, CommonPayActivity::class.java), *pairs)
                                .subscribe({
                                    OrderStatusApi.queryOrderStatus(info.orderId, { url ->
                                        activity.startActivity<SimpleWebViewActivity>("url" to url)
                                    })
                                }, { it.printStackTrace() })
                                .bindToActivity(activity)
                    }
                    else -> Log.i("VinListAdapter", "onBindViewHolder: 订单状态错误")
                }
            }

        })
        // The text fields are filled for every status, including ones that match no branch above.
        holder.titleText.setText(info.title)
        holder.dateText.setText("时    间：" + CommonUtils.toDotDate(info.updateTime))
        holder.vinText.setText("车架号：" + info.vin)
        holder.orderText.setText("订单号：" + info.orderId)
    }

    /**
     * Adds or removes the position to match the checkbox, skipping duplicates. It then tells the
     * callback whether every selectable row is checked. For example, with 5 rows of which 2 are
     * disabled, checking 3 rows sends true.
     */
    private fun updateSelection(cbSelect: CheckBox, position: Int) {
        if (cbSelect.isChecked) {
            if (!selectedPositions.contains(position)) {
                selectedPositions.add(position)
            }
        } else {
            selectedPositions.remove(position)
        }
        callback?.let {
            it.onToggled(selectedPositions.size == listData.size - disabledPositions.size)
        }
    }

    /**
     * The swipe adapter uses this id to find the SwipeLayout in each row; it is the same view the
     * ViewHolder keeps as swipeLayout.
     */
    override fun getSwipeLayoutResourceId(position: Int): Int {
        return R.id.sl_message
    }

    override fun getItemId(position: Int): Long {
        // Item ids equal positions, so an item's id changes whenever rows shift.
        return position.toLong()
    }

    override fun getItemCount(): Int {
        return listData.size
    }

    override fun getItemViewType(position: Int): Int {
        return DEFAULT_VIEW_TYPE
    }

    /**
     * The data is swapped in place without a refresh notice, and selectedPositions and
     * disabledPositions are left as they are. The caller has to refresh the view and recompute
     * those lists.
     */
    fun replaceData(infoList: List<ListsInfo>) {
        listData.clear()
        listData.addAll(infoList)
    }
    fun setDeleteListener(deleteOrder: CarDataSource) {
        this.deleteListener = deleteOrder
    }

    fun setCallback(callback: ToggleListener) {
        this.callback = callback
    }

    /**
     * The flag only affects rows bound after this call, and only rows with status -4, -2, 1 or 3.
     */
    fun setSwipeEnabled4(swipeEnabled: Boolean) {
        this.swipeEnabled = swipeEnabled
    }

    //切换编辑模式
    fun setEditMode(editMode: Boolean) {
        this.editMode = editMode
        setSwipeEnabled4(!editMode)
        selectedPositions.clear()
    }

    //获取状态为查询中、退款中的pos
    fun computeDisabledPositions(list: ArrayList<ListsInfo>) {
        for (i in 0 until list.size) {
            if (list[i].status == 2 || list[i].status == 4 || list[i].status == -1) {
                if (!disabledPositions.contains(i)) {
                    disabledPositions.add(i)
                }
            }
        }
    }

    //清除状态为查询中、退款中的pos
    fun clearDisabledPositions() {
        disabledPositions.clear()
    }

    //删除订单的回调接口
    interface CarDataSource {
        fun onDeleteOrder(orderId: String)
    }

    /**
     * Reads the holder's current adapter position at click time, so a row that moved since binding
     * still deletes the right order.
     */
    inner class DeleteClickListener(vh_: ViewHolder) : View.OnClickListener {
        //需要一个viewHolder的引用来判断是来自哪里的点击
        var viewHolder: ViewHolder = vh_

        override fun onClick(v: View) {
            val position = viewHolder.adapterPosition
            // NO_POSITION happens while the holder is being removed or rebound; the click is
            // ignored then.
            if (position == RecyclerView.NO_POSITION) return
            //先得到当前的item的vinListInfo
            val info = listData[position]
            val id = v.id
            when (id) {
                // The delete text and its container ids are both accepted, although this adapter
                // only attaches the listener to the delete text. Nothing happens if no delete
                // listener is set.
                R.id.delete, R.id.ll_delete -> deleteListener?.let {
                    it.onDeleteOrder(info.orderId)
                }
            }
        }

    }

    /**
     * Looks up each row view once, when the holder is created, so binding can reuse the
     * references.
     */
    inner class ViewHolder(convertView: View, viewType: Int) : RecyclerView.ViewHolder(convertView) {

        var rootView: View = convertView
        var orderText: TextView
        var titleText: TextView
        var dateText: TextView
        var vinText: TextView
        var statusText: TextView
        var failReasonText: TextView
        var requeryStatusText: TextView
        var swipeLayout: SwipeLayout
        var deleteContainer: LinearLayout
        var deleteText: TextView
        var checkBox: CheckBox

        init {
            orderText = itemView.findViewById<View>(R.id.tv_order) as TextView
            dateText = itemView.findViewById<View>(R.id.datetime) as TextView
            statusText = itemView.findViewById<View>(R.id.status) as TextView
            titleText = itemView.findViewById<View>(R.id.series_name) as TextView
            vinText = itemView.findViewById<View>(R.id.vin) as TextView
            swipeLayout = itemView.findViewById<View>(R.id.sl_message) as SwipeLayout
            deleteContainer = itemView.findViewById<View>(R.id.ll_delete) as LinearLayout
            deleteText = itemView.findViewById<View>(R.id.delete) as TextView
            checkBox = itemView.findViewById<View>(R.id.cb_select) as CheckBox
            failReasonText = itemView.findViewById(R.id.tv_fail_reason)
            requeryStatusText = itemView.findViewById(R.id.tv_requery_status)
        }

    }

    companion object {

        private val INITIAL_POSITION = 0

        private val DEFAULT_VIEW_TYPE = 0
    }
}
