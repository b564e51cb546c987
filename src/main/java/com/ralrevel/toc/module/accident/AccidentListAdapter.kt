/*
 * Shows accident-record orders as swipeable RecyclerView rows, picking each row's label, color,
 * action button, swipe permission and checkbox behaviour from the order's numeric status.
 * bindItemView does the per-row work: it resets the row, branches on status, then wires checkbox
 * and row-tap listeners that capture the bound position. The delete button instead reads the
 * holder's position at click time. Selection lives in two position lists: setSelectMode clears the
 * checked list, markNonSelectable fills the excluded list, and updateSelection reports through the
 * ToggleListener whether every selectable row is checked. queryOrderStatus fetches one order's
 * current status, writes it into the bean and re-binds that row.
 */
package com.ralrevel.toc.module.accident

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
import com.privetor.util.AnalyticsTracker
import com.privetor.util.BaseDialogBuilder
import com.privetor.util.CommonUtils
import com.privetor.util.ToastUtils
import com.ralrevel.toc.component.VinCopyListener
import com.ralrevel.toc.data.accident.AccidentOrderListBean
import com.ralrevel.toc.helper2.OrderStatusQuery
import com.ralrevel.toc.module.common_pay.CommonPayActivity
import com.ralrevel.toc.module.maintenance.MaintenanceQueryActivity
import com.ralrevel.toc.tracking.Tracker
import com.ralrevel.toc.util.NumberUtils
import com.ralrevel.toc.util.hide
import com.ralrevel.toc.util.show
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.startActivity

/**
 *@Description: 出险记录历史列表adapter
 */
class AccidentListAdapter(private val activity: Activity, listData: ArrayList<AccidentOrderListBean>) : RecyclerSwipeAdapter<RecyclerView.ViewHolder>() {
    companion object {
        /**
         * The only view type; getItemViewType returns it for every position, so all rows share one
         * layout.
         */
        private val ITEM_VIEW_TYPE = 0
        private val DEFAULT_VALUE = 0
    }

    /**
     * After init this holds the caller's own ArrayList object, so replaceData clears and refills
     * the caller's list as well.
     */
    private var listData = ArrayList<AccidentOrderListBean>()
    /**
     * Adapter positions, not order ids, of checked rows. updateSelection keeps them free of
     * duplicates, and setSelectMode empties the list.
     */
    val selectedPositions = ArrayList<Int>()
    /**
     * Positions whose checkbox and row tap are ignored in select mode. markNonSelectable adds the
     * positions of orders with status 2, 3 or 5, and queryOrderStatus removes a position once that
     * order reaches status 4 or 6.
     */
    val nonSelectablePositions = ArrayList<Int>()
    /**
     * When true, rows show the checkbox, and a row tap toggles it instead of running the status
     * action.
     */
    private var selectMode = false
    private var selectCallback: ToggleListener? = null
    /**
     * 控制item是否可以滑动
     */
    private var swipeEnabled = false
    /**
     * 删除订单监听
     */
    private var deleteOrderListener: DeleteOrderListener? = null
    var selectAll = false

    /**
     * Created once and handed to OrderStatusQuery on every manual refresh.
     */
    private val loadingDialog = LoadingDialog(activity).apply { setMessage("加载中") }

    init {
        this.listData = listData
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because createItemView is the only place holders are created, and it
        // always returns this ViewHolder.
        holder as ViewHolder
        bindItemView(holder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createItemView(parent, viewType)
    }

    fun createItemView(parent: ViewGroup, viewType: Int): ViewHolder {
        // Passing the parent with attach set to false lets the row take layout params from the
        // RecyclerView, which attaches the row itself.
        val view = LayoutInflater.from(activity).inflate(R.layout.listview_item_accident_history, parent, false)
        return ViewHolder(view, viewType)
    }

    fun bindItemView(viewHolder: ViewHolder, position: Int) {
        // Registers the row with the swipe adapter's item manager before any content is set.
        mItemManger.bind(viewHolder.itemView, position)
        // Out-of-range positions are skipped, and the row keeps whatever it last showed.
        if (position >= 0 && position < listData.size) {
            val bean = listData[position]
            if (selectMode) {
                viewHolder.checkBox.show()
                // Checked state is rebuilt from selectedPositions on every bind, because a
                // recycled view still carries the previous row's checkbox state.
                viewHolder.checkBox.isChecked = selectedPositions.contains(position)
            } else {
                viewHolder.checkBox.hide()
            }
            val itemClickListener = ItemClickListener(viewHolder)
            val bean_status = bean.status
            val swipeLayout = viewHolder.swipeLayout
            // Reset before the status branch. Swipe is off and the action button and failure
            // reason are hidden, so only statuses 4, 6, 1, -4 and 7 switch swipe back to
            // swipeEnabled. A recycled row that last showed a status-2 refresh button therefore
            // loses it.
            swipeLayout.isSwipeEnabled = false
            viewHolder.requeryText.hide()
            viewHolder.failReasonText.hide()
            // Statuses 2, 3 and 5 make the checkbox unclickable with the circle_d background.
            // Statuses 4, 6, 1, -4 and 7 make it clickable with delete_select.
            when (bean_status) {
                4 -> {
                    viewHolder.swipeLayout.isSwipeEnabled = swipeEnabled
                    viewHolder.statusText.text = "报告已出"
                    viewHolder.seriesText.text = bean.series_name
                    viewHolder.statusText.setTextColor(activity.resources.getColor(R.color.orderList_4bc4fb))
                    viewHolder.checkBox.isClickable = true
                    viewHolder.checkBox.setBackgroundResource(R.drawable.delete_select)
                }
                2 -> {
                    viewHolder.statusText.text = "查询中"
                    viewHolder.seriesText.text = bean.series_name
                    viewHolder.statusText.setTextColor(activity.resources.getColor(R.color.orderList_4bc4fb))
                    viewHolder.checkBox.isClickable = false
                    viewHolder.checkBox.setBackgroundResource(R.drawable.circle_d)
                    viewHolder.requeryText.show()
                    viewHolder.requeryText.text = "刷新"
                    viewHolder.requeryText.setBackgroundResource(R.drawable.button_12dp_solid_2a8cff)
                    // The lambda captures this bind's position, which queryOrderStatus later
                    // passes to notifyItemChanged.
                    viewHolder.requeryText.onClick { queryOrderStatus(bean, position) }
                }

                6 -> {
                    viewHolder.swipeLayout.isSwipeEnabled = swipeEnabled
                    viewHolder.statusText.text = "已退款"
                    viewHolder.seriesText.text = bean.series_name
                    viewHolder.statusText.setTextColor(activity.resources.getColor(R.color.text2))
                    viewHolder.requeryText.show()
                    viewHolder.requeryText.text = "查询维修"
                    viewHolder.requeryText.setBackgroundResource(R.drawable.button_12dp_solid_2a8cff)
                    viewHolder.requeryText.onClick {
                        AnalyticsTracker.reportKeyValueEvent("进入维修保养查询页", "来源", "出险记录订单列表")
                        activity.startActivity<MaintenanceQueryActivity>("vin" to bean.vin, "engine_no" to bean.engine_no)
                    }
                    viewHolder.checkBox.isClickable = true
                    viewHolder.checkBox.setBackgroundResource(R.drawable.delete_select)
                    val failedReason = bean.failed_reason
                    // An empty or null failed_reason keeps the line hidden, so only refunded
                    // orders with a stated reason show one.
                    if (failedReason == null || failedReason.isEmpty()) {
                        viewHolder.failReasonText.hide()
                    } else {
                        viewHolder.failReasonText.show()
                        viewHolder.failReasonText.text = failedReason
                    }
                }

                3, 5 -> {
                    viewHolder.statusText.text = "退款中"
                    viewHolder.seriesText.text = bean.series_name
                    viewHolder.statusText.setTextColor(activity.resources.getColor(R.color.text2))
                    viewHolder.checkBox.isClickable = false
                    viewHolder.checkBox.setBackgroundResource(R.drawable.circle_d)
                }

                1 -> {
                    viewHolder.statusText.text = "待支付"
                    viewHolder.seriesText.text = bean.series_name
                    viewHolder.statusText.setTextColor(activity.resources.getColor(R.color.orange))
                    viewHolder.swipeLayout.isSwipeEnabled = swipeEnabled
                    viewHolder.checkBox.isClickable = true
                    viewHolder.checkBox.setBackgroundResource(R.drawable.delete_select)
                    viewHolder.requeryText.show()
                    viewHolder.requeryText.text = "去支付"
                    viewHolder.requeryText.setBackgroundResource(R.drawable.button_12dp_solid_ff6600)
                    viewHolder.requeryText.onClick { startPayActivity(bean) }
                }

                -4 -> {
                    viewHolder.swipeLayout.isSwipeEnabled = swipeEnabled
                    viewHolder.statusText.text = "交易关闭"
                    viewHolder.seriesText.text = bean.series_name
                    viewHolder.statusText.setTextColor(activity.resources.getColor(R.color.text2))
                    viewHolder.checkBox.isClickable = true
                    viewHolder.checkBox.setBackgroundResource(R.drawable.delete_select)
                }

                7 -> {
                    viewHolder.swipeLayout.isSwipeEnabled = swipeEnabled
                    viewHolder.statusText.text = "取消退款"
                    viewHolder.seriesText.text = bean.series_name
                    viewHolder.statusText.setTextColor(activity.resources.getColor(R.color.text2))
                    viewHolder.checkBox.isClickable = true
                    viewHolder.checkBox.setBackgroundResource(R.drawable.delete_select)
                }
            }
            viewHolder.swipeLayout.showMode = SwipeLayout.ShowMode.PullOut
            // Long press on the row is handed to VinCopyListener with this order's vin.
            viewHolder.swipeLayout.setOnLongClickListener(VinCopyListener(bean.vin))


            viewHolder.deleteText.setOnClickListener(itemClickListener)
            // Android's setOnClickListener makes a view clickable. The status branch's isClickable
            // value is saved here and restored after attaching the listener, so status 2, 3 and 5
            // rows stay unclickable.
            val checkBoxClickable = viewHolder.checkBox.isClickable
            viewHolder.checkBox.setOnClickListener {
                // Positions marked by markNonSelectable never enter selectedPositions, even if the
                // checkbox is clickable.
                if (nonSelectablePositions.contains(position))
                    return@setOnClickListener
                updateSelection(viewHolder.checkBox, position)
            }
            viewHolder.checkBox.isClickable = checkBoxClickable
            // A row tap is handled in priority order: a visible checkbox takes the tap in select
            // mode, an open swipe row is closed, and only then does the status action run.
            viewHolder.rootView.setOnClickListener { view ->
                val checkBox = view.findViewById<View>(R.id.cb_select) as CheckBox
                // Checkbox visibility stands in for select mode here, because bindItemView shows
                // the checkbox only when selectMode is true.
                if (checkBox.visibility == View.VISIBLE) {
                    if (nonSelectablePositions.contains(position))
                        return@setOnClickListener
                    checkBox.isChecked = !checkBox.isChecked
                    updateSelection(checkBox, position)
                    return@setOnClickListener
                }
                val swipeLayout = viewHolder.swipeLayout
                if (swipeLayout.openStatus === SwipeLayout.Status.Open) {
                    swipeLayout.close(true)
                    return@setOnClickListener
                }
                // bean_status was captured at bind time. After queryOrderStatus changes
                // bean.status, the tap follows the new status only once notifyItemChanged has
                // re-bound the row.
                when (bean_status) {
                    -4 -> {
                        val msgDialog = BaseDialogBuilder(activity).setMessage("因长时间未付款，交易已关闭，是否更新信息并重新查询？")
                                .setPositiveText("确定")
                                .setNegativeText("取消")
                                .setPositiveListener {
                                    // Confirming starts AccidentActivity with this order's vin and
                                    // engine_no, so a new query can be made.
                                    activity.startActivity<AccidentActivity>("vin" to bean.vin, "engine_no" to bean.engine_no)
                                }
                                .create()
                        msgDialog.show()
                    }

                    1 -> startPayActivity(bean)
                    2 -> queryOrderStatus(bean, position)
                    6 -> showRefundNotice()

                    3, 5 -> BaseDialogBuilder(activity).setMessage("查询失败,退款将在一个工作日内完成")
                            .setPositiveText("我知道了")
                            .hideButtons()
                            .create().show()

                    // Opens report_url, which queryOrderStatus fills when a refresh returns status
                    // 4.
                    4 -> //跳转
                        CommonUtils.openLink(bean.report_url, activity, "碰撞记录", false)
                    else -> Log.i("VinListAdapter", "onBindViewHolder: 订单状态错误")
                }
            }
            viewHolder.dateText.text = "时    间：" + CommonUtils.toDotDate(bean.update_time)
            viewHolder.priceText.text = "车架号：" + bean.vin
            viewHolder.orderText.text = "订单号：" + bean.order_id
        }
    }

    private fun showRefundNotice() {
        // Shared by the tap on a status-6 row and by a refresh that returns "6".
        BaseDialogBuilder(this@AccidentListAdapter.activity).setMessage("查询失败，退款已经返还至您的支付账户，请注意查收")
                .setPositiveText("我知道了")
                .hideButtons()
                .create().show()
    }

    private fun updateSelection(checkBox: CheckBox, position: Int) {
        if (checkBox.isChecked) {
            if (!selectedPositions.contains(position)) {
                selectedPositions.add(position)
            }
        } else {
            selectedPositions.remove(position)
        }
        // The callback gets true when every selectable row is checked. For example, 10 rows with 2
        // non-selectable report true once 8 positions are selected.
        selectCallback?.onToggled(selectedPositions.size == listData.size - nonSelectablePositions.size)
    }

    fun setSelectCallback(callback: ToggleListener) {
        selectCallback = callback
    }

    fun setDeleteOrderListener(deleteOrder: DeleteOrderListener) {
        deleteOrderListener = deleteOrder
    }

    /**
     * The flag takes effect only when a row is next bound, because the status branches read it
     * during binding.
     */
    fun setSwipeEnabled(enabled: Boolean) {
        swipeEnabled = enabled
    }

    /**
     * Entering select mode disables swipe, and leaving it sets swipe back to true whatever it was
     * before. Nothing is re-bound here, so the caller must refresh the rows for the checkbox to
     * appear or disappear.
     */
    fun setSelectMode(selectMode: Boolean) {
        this.selectMode = selectMode
        this.swipeEnabled = !selectMode
        selectedPositions.clear()
    }

    private fun startPayActivity(bean: AccidentOrderListBean) {
        AnalyticsTracker.reportKeyValueEvent("进入出险记录支付页", "来源", "出险记录订单页")
        //点击待支付触发
        activity.startActivity<CommonPayActivity>("orderId" to bean.order_id
                , "price" to bean.price, "vin" to bean.vin, "type" to "6")
    }

    /**
     * The callback's status string is parsed into bean.status before branching, so a re-bind shows
     * the new status branch. An empty status is treated as a lost connection.
     */
    private fun queryOrderStatus(bean: AccidentOrderListBean, position: Int) {
        Tracker().putParam("来源", "碰撞记录").onEvent("支付订单手动刷新")
        OrderStatusQuery.queryOrderStatus(activity, loadingDialog, "6", bean.order_id) { status, url, _ ->
            if (CommonUtils.isNotEmpty(status)) {
                bean.status = NumberUtils.parseInt(status)
                // For "2" only a dialog is shown and the row is not re-bound. For "3"/"5" the row
                // is re-bound but stays in nonSelectablePositions. Any other value updates the
                // bean without a re-bind.
                when (status) {
                    "2" -> {
                        val msgDialog = BaseDialogBuilder(activity).setMessage("查询结果最快需要2分钟\n请耐心等待~")
                                .setMessageGravity(Gravity.CENTER)
                                .setPositiveText("我知道了")
                                .hideButtons()
                                .create()
                        msgDialog.show()
                    }
                    "3", "5" -> {
                        notifyItemChanged(position)
                        ToastUtils.showShortToast(activity, "订单查询失败")
                    }
                    "4" -> {
                        // url!! throws if the query reports status 4 with no url.
                        bean.report_url = url!!
                        nonSelectablePositions.remove(position)
                        notifyItemChanged(position)
                        ToastUtils.showShortToast(activity, "订单报告已出")
                        CommonUtils.openLink(url, activity, "碰撞记录", false)
                    }
                    "6" -> {
                        nonSelectablePositions.remove(position)
                        notifyItemChanged(position)
                        showRefundNotice()
                    }
                }
            } else {
                ToastUtils.showShortToast(activity, "似乎已经断开网络连接")
            }
        }
    }

    override fun getItemCount(): Int {
        return listData.size
    }

    override fun getItemViewType(position: Int): Int {
        return ITEM_VIEW_TYPE
    }

    /**
     * The data is replaced without any notify call, and neither position list is cleared, so old
     * positions now point at the new items.
     */
    fun replaceData(infoList: List<AccidentOrderListBean>) {
        listData.clear()
        listData.addAll(infoList)
    }

    /**
     * This reads the list passed in, not listData, and only adds positions. For example, statuses
     * [4, 2, 5, 1] add positions 1 and 2. clearNonSelectable is the only way to drop them all.
     */
    fun markNonSelectable(list: ArrayList<AccidentOrderListBean>) {
        list.indices
                .filter { list[it].status == 2 || list[it].status == 3 || list[it].status == 5 }
                .forEach {
                    if (!nonSelectablePositions.contains(it))
                        nonSelectablePositions.add(it)
                }
    }

    fun clearNonSelectable() {
        nonSelectablePositions.clear()
    }

    override fun getSwipeLayoutResourceId(position: Int): Int {
        // Every row uses the same SwipeLayout id, matching ViewHolder.swipeLayout.
        return R.id.sl_message
    }

    override fun getItemId(position: Int): Long {
        // Ids are positions, so an item's id changes whenever items before it are added or
        // removed.
        return position.toLong()
    }

    /**
     * The views are looked up once per holder and then reused on every bind. viewType is accepted
     * but not used.
     */
    inner class ViewHolder(val rootView: View, viewType: Int) : RecyclerView.ViewHolder(rootView) {
        var orderText: TextView = itemView.findViewById<View>(R.id.tv_order) as TextView
        var dateText: TextView = itemView.findViewById<View>(R.id.datetime) as TextView
        var statusText: TextView = itemView.findViewById<View>(R.id.status) as TextView
        var seriesText: TextView = itemView.findViewById<View>(R.id.series_name) as TextView
        var priceText: TextView = itemView.findViewById<View>(R.id.trade_price) as TextView
        var swipeLayout: SwipeLayout = itemView.findViewById<View>(R.id.sl_message) as SwipeLayout
        var deleteContainer: LinearLayout = itemView.findViewById<View>(R.id.ll_delete) as LinearLayout
        var deleteText: TextView = itemView.findViewById<View>(R.id.delete) as TextView
        val requeryText: TextView = itemView.findViewById<View>(R.id.tv_requery_status) as TextView
        var checkBox: CheckBox = itemView.findViewById<View>(R.id.cb_select) as CheckBox
        var failReasonText: TextView = itemView.findViewById<View>(R.id.tv_fail_reason) as TextView
    }

    interface DeleteOrderListener {
        fun onDeleteOrder(orderId: String)
    }

    inner class ItemClickListener(var viewHolder: ViewHolder) : View.OnClickListener {

        override fun onClick(v: View) {
            // The position is read at click time rather than captured at bind, so it follows
            // moves. NO_POSITION, which occurs while the row is being removed or laid out, is
            // ignored.
            val position = viewHolder.adapterPosition
            if (position == RecyclerView.NO_POSITION) return
            val bean = listData[position]
            when (v.id) {
                R.id.delete, R.id.ll_delete -> {
                    // setDeleteOrderListener must be called before a delete tap, because the
                    // listener is dereferenced with !!.
                    deleteOrderListener!!.onDeleteOrder(bean.order_id)
                }
            }
        }
    }
}
