/*
 * Adapter that shows a list of orders as swipeable rows, one layout per row, with status text,
 * colour, an action button and a long-press copy of the VIN. Each bind reads the order's status
 * code and sets which actions the row allows: swipe-to-delete, a pay button, a refresh button, or
 * a selectable checkbox. Row taps open the payment page, the report page or a status re-query, or
 * show a dialog, depending on that status. The host switches multi-select mode on and off, feeds
 * in the pending indices through collectPendingPositions and reads the selected indices back. Data
 * and mode changes never call notify themselves, so the host must refresh the list after each
 * change.
 */
package com.ralrevel.toc.module.compQuery

import android.app.Activity
import android.util.Log
import android.view.Gravity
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
import com.privetor.data.compQuery.CompQueryOrderListInfo
import com.privetor.util.BaseDialogBuilder
import com.privetor.util.CommonUtils
import com.privetor.util.ToastUtils
import com.ralrevel.toc.component.VinCopyListener
import com.ralrevel.toc.helper2.OrderStatusQuery
import com.ralrevel.toc.module.common_pay.CommonPayActivity
import com.ralrevel.toc.module.webview.SimpleWebViewActivity
import com.ralrevel.toc.tracking.Tracker
import com.ralrevel.toc.util.NumberUtils
import com.ralrevel.toc.util.hide
import com.ralrevel.toc.util.show
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.startActivity

class CompQueryListAdapter(private val activity: Activity, listData: ArrayList<CompQueryOrderListInfo>) : RecyclerSwipeAdapter<CompQueryListAdapter.ViewHolder>() {
    /**
     * Copies the constructor's list, so clearing it in replaceData never empties the caller's
     * list.
     */
    private var listData: ArrayList<CompQueryOrderListInfo> = ArrayList(listData)
    /**
     * One dialog is created here and passed to OrderStatusQuery on every refresh, so all rows
     * share it.
     */
    private val loadingDialog: LoadingDialog = LoadingDialog(activity)
    /**
     * 已选中的position集合
     */
    private val selectedPositions: ArrayList<Int> = ArrayList()

    /**
     * 查询中或退款中的position集合
     */
    private val pendingPositions: ArrayList<Int> = ArrayList()

    /**
     * 是否处于多选状态
     */
    private var selectMode: Boolean = false
    /**
     * 是否全选
     */
    private var selectAll: Boolean = false

    /**
     * 是否允许Swipe item
     */
    private var swipeAllowed: Boolean = false

    /**
     * 选择列表变化回调
     * checkbox的选择状态改变时回调，参数为是否全部选中
     */
    private var selectionCallback: ToggleListener? = null

    /**
     * Stays null until setDeleteListener is called; until then delete taps do nothing.
     */
    private var deleteListener: DeleteOrderListener? = null

    init {
        loadingDialog.setMessage("加载中")
    }

    companion object {
        private const val DEFAULT_VIEW_TYPE = 0
        private const val DEFAULT_INDEX = 0
    }

    /**
     * Reads the holder's adapterPosition at click time rather than the bound position, so the
     * right order is deleted after rows shift. It ignores NO_POSITION, which a row being removed
     * can report.
     */
    inner class DeleteClickListener(var holder: ViewHolder) : View.OnClickListener {

        override fun onClick(v: View) {

            val position = holder.adapterPosition
            if (position == RecyclerView.NO_POSITION) return
            val orderInfo = listData[position]

            when (v.id) {
                R.id.delete, R.id.ll_delete -> {
                    deleteListener?.onDeleteOrder(orderInfo.orderId)
                }
            }
        }
    }

    //更新失败原因
    private fun updateFailReason(listInfo: CompQueryOrderListInfo, viewHolder: ViewHolder) {
        // Null and empty reasons both hide the text, so a row never shows a blank reason line.
        val failReason = listInfo.failedReason
        if (failReason.isNullOrEmpty()) {
            viewHolder.failReasonText.hide()
        } else {
            viewHolder.failReasonText.show()
            viewHolder.failReasonText.text = failReason
        }
    }

    //查询失败，弹出提示框
    private fun showFailedRefundDialog() {
        BaseDialogBuilder(activity).setMessage("查询失败，退款已经返还至您的支付账户，请注意查收")
                .setPositiveText("我知道了")
                .hideButtons().create().show()
    }

    /**
     * The contains check keeps each index in the list only once. The callback reports true when
     * every row that is not pending is selected. For example, with 10 rows, 3 of them pending and
     * 7 selected, 7 == 10 - 3, so it reports true.
     */
    private fun updateSelection(mCheckBox: CheckBox, position: Int) {
        if (mCheckBox.isChecked) {
            if (!selectedPositions.contains(position)) {
                selectedPositions.add(position)
            }
        } else {
            // Boxing with Integer.valueOf calls remove(Object), which removes the value;
            // remove(Int) would remove by index and could drop the wrong entry or throw.
            selectedPositions.remove(Integer.valueOf(position))
        }
        selectionCallback?.onToggled(selectedPositions.size == listData.size - pendingPositions.size)

    }

    private fun openReport(listInfo: CompQueryOrderListInfo) {
        Tracker().putParam("来源", "综合车况订单列表").onEvent("进入综合车况报告页")
        activity.startActivity<SimpleWebViewActivity>("url" to listInfo.reportUrl)
    }

    private fun openPay(listInfo: CompQueryOrderListInfo) {
        Tracker().putParam("来源", "综合车况订单页").onEvent("进入综合查询支付页")
        // The type "26" here is the same code refreshStatus sends to OrderStatusQuery.
        activity.startActivity<CommonPayActivity>("vin" to listInfo.vin, "orderId" to listInfo.orderId,
                "price" to listInfo.price, "type" to "26")
    }

    private fun refreshStatus(listInfo: CompQueryOrderListInfo, position: Int) {
        Tracker().putParam("来源", "综合车况").onEvent("支付订单手动刷新")
        // An empty status is treated as a network failure. Any other status is parsed and written
        // into the shared listInfo, so later binds see the new value. Only -1, -2 and 3 rebind the
        // row. For 3, the report URL is stored before the rebind and the report is opened. For 2,
        // only a wait dialog is shown. Other codes are stored without a rebind. The position used
        // is the one captured when the row was bound.
        OrderStatusQuery.queryOrderStatus(activity, loadingDialog, "26", listInfo.orderId) { status, huanUrl, _ ->
            if (CommonUtils.isNotEmpty(status)) {
                listInfo.status = NumberUtils.parseInt(status)
                when (status) {
                    "2" -> BaseDialogBuilder(activity)
                            .setMessage("查询结果最快需要2分钟\n请耐心等待~")
                            .setMessageGravity(Gravity.CENTER)
                            .setPositiveText("我知道了")
                            .hideButtons().create().show()
                    "-1" -> {
                        notifyItemChanged(position)
                        ToastUtils.showShortToast(activity, "订单查询失败")
                    }
                    "-2" -> {
                        notifyItemChanged(position)
                        showFailedRefundDialog()
                    }
                    "3" -> {
                        listInfo.reportUrl = huanUrl
                        notifyItemChanged(position)
                        ToastUtils.showShortToast(activity, "订单报告已出")
                        openReport(listInfo)
                    }
                    else -> {
                    }
                }
            } else {
                ToastUtils.showShortToast(activity, "似乎已经断开网络连接")
            }
        }
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        this.mItemManger.bind(viewHolder.itemView, position)

        // Guards against stale indices. It runs after the swipe manager bind, so that bind happens
        // even for an out-of-range position.
        if (position < 0 || position >= listData.size) return
        val listInfo = listData[position]
        //是否显示多选框
        if (selectMode) {
            viewHolder.checkBox.show()
            viewHolder.checkBox.isChecked = selectedPositions.contains(position)
        } else {
            viewHolder.checkBox.hide()
        }

        //删除操作布局
        val onClickListener = DeleteClickListener(viewHolder)
        // Each bind first resets swipe and the two optional texts, so recycled rows don't keep the
        // previous order's state. Statuses 1, -2, -4 and 3 then turn swipe back on, following
        // swipeAllowed. Statuses -1 and 2 leave swipe off and make the checkbox unclickable.
        viewHolder.swipeLayout.isSwipeEnabled = false
        val status = listInfo.status
        viewHolder.requeryStatusText.hide()
        viewHolder.failReasonText.hide()
        //状态显示
        when (status) {
            1 -> {
                //待支付
                viewHolder.swipeLayout.isSwipeEnabled = swipeAllowed
                viewHolder.statusText.text = "待支付"
                viewHolder.seriesText.text = listInfo.seriesName
                viewHolder.statusText.setTextColor(activity.resources.getColor(R.color.orange))
                viewHolder.checkBox.isClickable = true
                viewHolder.checkBox.setBackgroundResource(R.drawable.delete_select)
                viewHolder.requeryStatusText.show()
                viewHolder.requeryStatusText.text = "去支付"
                viewHolder.requeryStatusText.setBackgroundResource(R.drawable.button_12dp_solid_ff6600)
                // Setting a new listener replaces the one from the last bind, so each tap acts on
                // this row's order.
                viewHolder.requeryStatusText.onClick {
                    openPay(listInfo)
                }
            }
            -1 -> {
                //退款中
                viewHolder.statusText.text = "退款中"
                viewHolder.seriesText.text = listInfo.seriesName
                viewHolder.statusText.setTextColor(activity.resources.getColor(R.color.orange))
                viewHolder.checkBox.isClickable = false
                viewHolder.checkBox.setBackgroundResource(R.drawable.circle_d)
            }
            -2 -> {
                //已退款
                viewHolder.swipeLayout.isSwipeEnabled = swipeAllowed
                viewHolder.statusText.text = "已退款"
                viewHolder.seriesText.text = listInfo.seriesName
                viewHolder.statusText.setTextColor(activity.resources.getColor(R.color.text2))
                viewHolder.checkBox.isClickable = true
                viewHolder.checkBox.setBackgroundResource(R.drawable.delete_select)
                updateFailReason(listInfo, viewHolder)
            }
            -4 -> {
                //交易关闭-长时间未支付
                viewHolder.swipeLayout.isSwipeEnabled = swipeAllowed
                viewHolder.statusText.text = "交易关闭"
                viewHolder.seriesText.text = listInfo.seriesName
                viewHolder.statusText.setTextColor(activity.resources.getColor(R.color.text2))
                viewHolder.checkBox.isClickable = true
                viewHolder.checkBox.setBackgroundResource(R.drawable.delete_select)
            }
            // A row in status 2 offers a manual refresh and cannot be swiped or selected.
            2 -> {
                //查询中
                viewHolder.statusText.text = "查询中"
                viewHolder.seriesText.text = listInfo.seriesName
                viewHolder.statusText.setTextColor(activity.resources.getColor(R.color.orderList_4bc4fb))
                viewHolder.checkBox.isClickable = false
                viewHolder.checkBox.setBackgroundResource(R.drawable.circle_d)

                viewHolder.requeryStatusText.show()
                viewHolder.requeryStatusText.text = "刷新"
                viewHolder.requeryStatusText.setBackgroundResource(R.drawable.button_12dp_solid_2a8cff)
                viewHolder.requeryStatusText.onClick {
                    refreshStatus(listInfo, position)
                }
            }
            3 -> {
                //报告已出
                viewHolder.swipeLayout.isSwipeEnabled = swipeAllowed
                viewHolder.statusText.text = "报告已出"
                viewHolder.seriesText.text = listInfo.seriesName
                viewHolder.statusText.setTextColor(activity.resources.getColor(R.color.orderList_4bc4fb))
                viewHolder.checkBox.isClickable = true
                viewHolder.checkBox.setBackgroundResource(R.drawable.delete_select)
                updateFailReason(listInfo, viewHolder)
            }
            else -> {
            }
        }
        viewHolder.swipeLayout.showMode = SwipeLayout.ShowMode.PullOut
        viewHolder.swipeLayout.setOnLongClickListener(VinCopyListener(listInfo.vin))
        viewHolder.deleteText.setOnClickListener(onClickListener)
        // setOnClickListener also makes the view clickable, so the flag is saved before and
        // restored after. Without this, the unclickable checkboxes of statuses -1 and 2 would
        // become clickable again.
        val checkBoxClickable = viewHolder.checkBox.isClickable
        // Pending rows are skipped here as well as at the row level, so they can never enter the
        // selection.
        viewHolder.checkBox.setOnClickListener { if (!pendingPositions.contains(position)) updateSelection(viewHolder.checkBox, position) }
        viewHolder.checkBox.isClickable = checkBoxClickable
        // A visible checkbox means multi-select is on: the row tap toggles the box by hand and
        // updates the selection. Otherwise an open swipe is closed first, and only a tap on a
        // closed row acts on the status captured at bind time.
        viewHolder.convertView.setOnClickListener { v ->
            val checkBox = v.findViewById<View>(R.id.cb_select) as CheckBox
            if (checkBox.visibility == View.VISIBLE) {
                //多选状态
                if (!pendingPositions.contains(position)) {
                    checkBox.isChecked = !checkBox.isChecked
                    updateSelection(checkBox, position)
                }
            } else {
                //普通状态
                if (viewHolder.swipeLayout.openStatus == SwipeLayout.Status.Open) {
                    //如果处于打开状态，则关闭
                    viewHolder.swipeLayout.close(true)
                } else {
                    // Status -4 offers to restart the query by opening CompQueryActivity with the
                    // order's VIN and engine number. Statuses -1 and -2 only show dialogs.
                    when (status) {
                        -4 -> BaseDialogBuilder(activity).setMessage("因长时间未付款，交易已关闭，是否更新信息并重新查询？")
                                .setPositiveText("确定")
                                .setNegativeText("取消")
                                .setPositiveListener(View.OnClickListener {
                                    activity.startActivity<CompQueryActivity>("vin" to listInfo.vin, "engine_no" to listInfo.engineNo)
                                })
                                .create().show()
                        -1 -> BaseDialogBuilder(activity).setMessage("查询失败，退款将在一个工作日内完成")
                                .setPositiveText("我知道了")
                                .hideButtons().create().show()
                        -2 -> showFailedRefundDialog()
                        1 -> openPay(listInfo)
                        2 -> refreshStatus(listInfo, position)
                        3 -> openReport(listInfo)
                        else -> Log.i("VinListAdapter", "onBindViewHolder: 订单状态错误")
                    }
                }
            }
        }
        // These three lines are set for every status, including unknown ones.
        viewHolder.dateText.text = "时    间：" + CommonUtils.toDotDate(listInfo.update_time)
        viewHolder.vinText.text = "车架号：" + listInfo.vin
        viewHolder.orderText.text = "订单号：" + listInfo.orderId
    }

    override fun onCreateViewHolder(group: ViewGroup, viewType: Int): ViewHolder {
        return inflateViewHolder(group, viewType)
    }

    /**
     * viewType is passed to the holder, but the same layout is inflated for all rows.
     */
    fun inflateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(activity).inflate(R.layout.item_comp_vin_history, parent, false)
        return ViewHolder(view, viewType)
    }

    override fun getItemCount(): Int {
        return listData.size
    }

    /**
     * There is only one row type, matching the single layout in inflateViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        return DEFAULT_VIEW_TYPE
    }

    /**
     * Does not notify and does not clear selected or pending indices. The caller must refresh the
     * list and rebuild the pending indices, or the old indices will point at new orders.
     */
    fun replaceData(infoList: List<CompQueryOrderListInfo>) {
        listData.clear()
        listData.addAll(infoList)
    }

    /**
     * Must match the SwipeLayout id the ViewHolder looks up, so the swipe manager and the binding
     * use the same view.
     */
    override fun getSwipeLayoutResourceId(position: Int): Int {
        return R.id.sl_message
    }

    /**
     * Ids follow the position, so an order's id changes whenever rows are inserted or removed
     * above it.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    fun setDeleteListener(deleteOrder: DeleteOrderListener) {
        deleteListener = deleteOrder
    }

    fun setSelectionCallback(callback: ToggleListener) {
        selectionCallback = callback
    }

    /**
     * Rows read this flag only when bound, so already visible rows change only after the list is
     * refreshed.
     */
    fun setSwipeAllowed(select_mode: Boolean) {
        swipeAllowed = select_mode
    }

    /**
     * Select mode and swipe exclude each other: turning select mode on turns swipe off, and
     * turning it off turns swipe back on. The selection is emptied, but pending indices and the
     * select-all flag are kept.
     */
    fun setSelectMode(select_mode: Boolean) {
        selectMode = select_mode
        setSwipeAllowed(!select_mode)
        selectedPositions.clear()
    }

    /**
     * A flag the host sets and reads back; the binding code in this adapter does not consult it.
     */
    fun isSelectAll() = selectAll
    fun setSelectAll(select_all: Boolean) {
        selectAll = select_all
    }

    /**
     * These return the adapter's own lists, so any change the caller makes to them changes the
     * adapter's state too.
     */
    fun getSelectedPositions() = selectedPositions
    fun getPendingPositions() = pendingPositions
    /**
     * Indices come from the list passed in, so it must match the adapter's current data. Statuses
     * -1 and 2 count as pending, so statuses [1, 2, -1, 3] add indices 1 and 2. Entries are only
     * ever added, so call clearPendingPositions before collecting again after the data changes.
     */
    fun collectPendingPositions(list: ArrayList<CompQueryOrderListInfo>) {
        for (i in list.indices) {
            when (list[i].status) {
                -1, 2 -> {
                    if (!pendingPositions.contains(i)) {
                        pendingPositions.add(i)
                    }
                }
            }
        }
    }

    fun clearPendingPositions() {
        pendingPositions.clear()
    }

    /**
     * All child views are looked up once here and reused on every bind. convertView is the same
     * view as itemView, and it is the view that row taps listen on.
     */
    inner class ViewHolder(var convertView: View, viewType: Int) : RecyclerView.ViewHolder(convertView) {
        var dateText: TextView = itemView.findViewById(R.id.datetime)
        var statusText: TextView = itemView.findViewById(R.id.status)
        var seriesText: TextView = itemView.findViewById(R.id.series_name)
        var orderText: TextView = itemView.findViewById(R.id.tv_order)
        var vinText: TextView = itemView.findViewById(R.id.tv_vin)
        var swipeLayout: SwipeLayout = itemView.findViewById(R.id.sl_message)
        var deleteContainer: LinearLayout = itemView.findViewById(R.id.ll_delete)
        var deleteText: TextView = itemView.findViewById(R.id.delete)
        var checkBox: CheckBox = itemView.findViewById(R.id.cb_select)
        val requeryStatusText: TextView = itemView.findViewById(R.id.tv_requery_status)//刷新，去支付等
        var failReasonText: TextView = itemView.findViewById(R.id.tv_fail_reason)

    }

    /**
     * The host implements this to delete an order; it receives only the order id, and the adapter
     * does not remove the row itself.
     */
    interface DeleteOrderListener {
        fun onDeleteOrder(orderId: String)
    }
}
