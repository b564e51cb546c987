/*
 * Shows a list of orders for a dishonest-executor lookup as swipeable RecyclerView rows. Each row
 * gets a label, colour, action button, checkbox state and swipe permission chosen from the order's
 * numeric status. Tapping a row runs a status-specific action: paying, refreshing the status
 * through HttpHelper, opening the report, or confirming a re-query. Network results update the
 * item in place and call notifyItemChanged so the row rebinds. Bind code and click handlers share
 * selectMode, swipeEnabled, selectedPositions and nonSelectablePositions, and those settings only
 * reach a row when it is bound again.
 */
package com.ralrevel.toc.module.executor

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
import com.privetor.api.ApiClient
import com.privetor.component.LoadingDialog
import com.privetor.component.ToggleListener
import com.privetor.component.swipe.SwipeLayout
import com.privetor.component.swipe.adapters.RecyclerSwipeAdapter
import com.privetor.data.BaseModel
import com.privetor.data.executor.ExecutorOrderListInfo
import com.privetor.net.HttpHelper
import com.privetor.util.BaseDialogBuilder
import com.privetor.util.CommonUtils
import com.privetor.util.ToastUtils
import com.ralrevel.toc.module.common_pay.CommonPayActivity
import com.ralrevel.toc.tracking.Tracker
import com.ralrevel.toc.util.NumberUtils
import com.ralrevel.toc.util.getJsonString
import com.ralrevel.toc.util.hide
import com.ralrevel.toc.util.show
import com.google.gson.JsonObject
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.startActivity

/**
 * listData is the same ArrayList the caller passed in, so setData's clear and addAll also change
 * the caller's list.
 */
class ExecutorListAdapter(private val activity: Activity, private var listData: ArrayList<ExecutorOrderListInfo.ListsInfo>) : RecyclerSwipeAdapter<RecyclerView.ViewHolder>() {

    /**
     * When true, bind shows each row's checkbox, and a row tap toggles selection instead of
     * running the status action.
     */
    private var selectMode: Boolean = false

    /**
     * Read only while binding, and applied only to statuses 1, 3, 5, -2 and -4; every other status
     * keeps swipe disabled.
     */
    private var swipeEnabled = false // 滑动开关，默认为关闭
    /**
     * Must be set before a delete tap, because ItemClickListener dereferences it with !!.
     */
    private var deleteListener: DeleteOrderListener? = null

    /**
     * After each checkbox change it receives whether every selectable row is now checked.
     */
    private var selectAllCallback: ToggleListener? = null

    fun setSelectAllCallback(selectAllCallback: ToggleListener) {
        this.selectAllCallback = selectAllCallback
    }

    /**
     * There is only one view type, so every row uses the same layout and ViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        return defaultViewType
    }

    /**
     * Views are looked up once per inflated row and reused as the holder is recycled across
     * positions.
     */
    inner class ViewHolder(val rootView: View, viewType: Int) : RecyclerView.ViewHolder(rootView) {
        var orderText: TextView = rootView.findViewById(R.id.tv_order)// 订单号
        var datetimeText: TextView = rootView.findViewById(R.id.datetime)// 日期
        var statusText: TextView = rootView.findViewById(R.id.status)// 状态
        var seriesNameText: TextView = rootView.findViewById(R.id.series_name)
        var extraText: TextView = rootView.findViewById(R.id.extra)
        var swipeLayout: SwipeLayout = rootView.findViewById(R.id.sl_message)// 滑动
        var deleteLayout: LinearLayout = rootView.findViewById(R.id.ll_delete)// 删除总体
        var deleteText: TextView = rootView.findViewById(R.id.delete)// 删除按钮
        val requeryStatusText: TextView = rootView.findViewById(R.id.tv_requery_status)
        var selectBox: CheckBox = rootView.findViewById(R.id.cb_select)// 选中框框
        var failReasonText: TextView=rootView.findViewById(R.id.tv_fail_reason)
    }

    /**
     * Replaces the contents without notifying RecyclerView and without clearing selectedPositions,
     * so the caller must refresh the view and reset selection itself.
     */
    fun setData(infoList: List<ExecutorOrderListInfo.ListsInfo>) {
        listData.clear()
        listData.addAll(infoList)
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        bindViewHolder(viewHolder as ViewHolder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(activity).inflate(
                R.layout.listview_item_accident_history, parent, false)
        return ViewHolder(itemView, viewType)
    }

    /**
     * mItemManger.bind runs before the range check so the swipe manager tracks the row. Then every
     * view a status might change is reset, because a recycled holder still holds the last row's
     * state.
     */
    fun bindViewHolder(viewHolder: ViewHolder, position: Int) {
        mItemManger.bind(viewHolder.itemView, position)
        if (position < 0 || position >= listData.size) return
        val info = listData[position]
        if (selectMode) {
            show(viewHolder.selectBox)
            // The checked state comes from selectedPositions, not the recycled CheckBox, so a
            // reused holder shows the right selection for this position.
            viewHolder.selectBox.isChecked = selectedPositions.contains(position);
        } else {
            hide(viewHolder.selectBox)
        }

        val clickListener = ItemClickListener(viewHolder)
        // Swipe starts disabled, and only the branches that allow deletion switch it back to
        // swipeEnabled.
        viewHolder.swipeLayout.setSwipeEnabled(false)

        val status = info.status
        // These two views appear only for some statuses, so they are hidden first to undo what an
        // earlier binding showed.
        hide(viewHolder.requeryStatusText)
        hide(viewHolder.failReasonText)

        // Status mapping: 2 querying, 1 awaiting payment, 3 and 5 report ready, -2 refunded, -1
        // and 4 refunding, -4 trade closed. Any other value leaves the recycled label and colour
        // as they were.
        when (status) {
            // While a query is pending the row cannot be selected or swiped, and the side button
            // triggers a manual status refresh.
            2 -> {
                viewHolder.statusText.setText("查询中")
                viewHolder.seriesNameText.text = info.name
                viewHolder.statusText.setTextColor(activity.resources.getColor(R.color.orderList_4bc4fb))
                viewHolder.selectBox.isClickable = false
                viewHolder.selectBox.setBackgroundResource(R.drawable.circle_d)
                show(viewHolder.requeryStatusText)
                viewHolder.requeryStatusText.text = "刷新"
                viewHolder.requeryStatusText.setBackgroundResource(R.drawable.button_12dp_solid_2a8cff)
                viewHolder.requeryStatusText.onClick {
                    refreshOrderStatus(info, position)
                }
            }
            // Unpaid orders can be swiped and selected, and the side button opens the payment
            // screen.
            1 -> {
                viewHolder.statusText.setText("待支付")
                viewHolder.seriesNameText.text = info.name
                viewHolder.statusText.setTextColor(activity.resources.getColor(R.color.orange))
                viewHolder.swipeLayout.setSwipeEnabled(swipeEnabled)
                viewHolder.selectBox.isClickable = true
                viewHolder.selectBox.setBackgroundResource(R.drawable.delete_select)
                show(viewHolder.requeryStatusText)
                viewHolder.requeryStatusText.text = "去支付"
                viewHolder.requeryStatusText.setBackgroundResource(R.drawable.button_12dp_solid_ff6600)
                viewHolder.requeryStatusText.onClick {
                    startPay(info)
                }
            }
            // Statuses 3 and 5 share the label, but a row tap opens the report only for 3 and
            // shows the re-query dialog for 5.
            3, 5 -> {
                viewHolder.swipeLayout.setSwipeEnabled(swipeEnabled)
                viewHolder.statusText.setText("报告已出")
                viewHolder.seriesNameText.text = info.name
                viewHolder.statusText.setTextColor(activity.resources.getColor(R.color.orderList_4bc4fb))
                viewHolder.selectBox.isClickable = true
                viewHolder.selectBox.setBackgroundResource(R.drawable.delete_select)
                showFailReason(info, viewHolder)
            }
            -2 -> {
                viewHolder.swipeLayout.setSwipeEnabled(swipeEnabled)
                viewHolder.statusText.setText("已退款")
                viewHolder.seriesNameText.text = info.name
                viewHolder.statusText.setTextColor(activity.resources.getColor(R.color.text2))
                viewHolder.selectBox.isClickable = true
                viewHolder.selectBox.setBackgroundResource(R.drawable.delete_select)
                showFailReason(info, viewHolder)
            }
            -1, 4 -> {
                viewHolder.statusText.setText("退款中")
                viewHolder.seriesNameText.text = info.name
                viewHolder.statusText.setTextColor(activity.resources.getColor(R.color.text2))
                viewHolder.selectBox.isClickable = false
                viewHolder.selectBox.setBackgroundResource(R.drawable.circle_d)
            }
            -4 -> {
                viewHolder.swipeLayout.setSwipeEnabled(swipeEnabled)
                viewHolder.statusText.setText("交易关闭")
                viewHolder.seriesNameText.text = info.name
                viewHolder.statusText.setTextColor(activity.resources.getColor(R.color.text2))
                viewHolder.selectBox.isClickable = true
                viewHolder.selectBox.setBackgroundResource(R.drawable.delete_select)
            }
            else -> {
            }
        }
        viewHolder.swipeLayout.showMode = SwipeLayout.ShowMode.PullOut

        viewHolder.deleteText.setOnClickListener(clickListener)
        // setOnClickListener makes a view clickable, so the value chosen by the status branch is
        // saved here and put back afterwards.
        val checkBoxClickable = viewHolder.selectBox.isClickable
        viewHolder.selectBox.setOnClickListener {
            // Positions recorded as non-selectable ignore checkbox taps even where the CheckBox
            // itself is clickable.
            if (nonSelectablePositions.contains(position)) {
                return@setOnClickListener
            }
            setOnCheckChanged(viewHolder.selectBox, position)
        }
        viewHolder.selectBox.isClickable = checkBoxClickable

        // Priority on a row tap: toggle selection when the checkbox is visible, otherwise close an
        // open swipe, otherwise run the status action.
        viewHolder.rootView.setOnClickListener {
            val selectBox = it.findViewById<CheckBox>(R.id.cb_select)
            if (selectBox.visibility == View.VISIBLE) {
                if (nonSelectablePositions.contains(position)) {
                    return@setOnClickListener
                }
                // 若在选择模式中，则切换选定状态
                selectBox.isChecked = !selectBox.isChecked
                setOnCheckChanged(selectBox, position)
                return@setOnClickListener
            }
            if (viewHolder.swipeLayout.getOpenStatus() === SwipeLayout.Status.Open) {
                // 若滑动条open，则关闭
                viewHolder.swipeLayout.close(true)
                return@setOnClickListener
            }


            // status was captured at bind time. Handlers that change info.status call
            // notifyItemChanged, so the row rebinds with a new closure: after a refresh moves 2 to
            // 3, the next tap opens the report.
            when (status) {
            // 重新查询，弹出框
                -4 -> {
                    // A closed trade offers to fetch the order detail and start a new query
                    // through showConfirmDialog.
                    showConfirmDialog("因长时间未付款，交易已关闭，是否更新信息并重新查询？", info.orderId)
                }
            // 退款中
                4, -1 -> {
                    BaseDialogBuilder(activity)
                            .setMessage("查询失败,退款将在一个工作日内完成")
                            .setPositiveText("我知道了")
                            .hideButtons()
                            .create()
                            .show()
                }
            // 退款已支付，请在支付账户查收
                -2 -> {
                    showRefundNotice()
                }
            // 去支付
                1 -> {
                    startPay(info)
                }
            // 排队中,手动查询
                2 -> {
                    refreshOrderStatus(info, position)
                }
            // 查看报告
                3 -> {
                    CommonUtils.openLink(info.reportUrl, activity, "失信被执行人查询", false)
                }
            //是否重新查询弹出框
                5 -> {
                    showConfirmDialog("该订单查询结果已过期，重新查询即可查看最新数据。是否需要再次查询？", info.orderId, "重新查询")
                }
                else -> {
                    Log.i("VinListAdapter", "onBindViewHolder: 订单状态错误")
                }

            }
        }

        viewHolder.datetimeText.text = "时    间：" + CommonUtils.toDotDate(info.updateTime)

        viewHolder.extraText.text = "身份证号：" + info.idNo
        viewHolder.orderText.text = "订单号：" + info.orderId
    }

    /**
     * Hides the reason when it is null or empty, so a recycled row never shows another order's
     * failure text.
     */
    private fun showFailReason(info: ExecutorOrderListInfo.ListsInfo, viewHolder: ViewHolder) {
        val failedReason = info.failedReason
        if (failedReason.isNullOrEmpty()) {
            hide(viewHolder.failReasonText)
        } else {
            show(viewHolder.failReasonText)
            viewHolder.failReasonText.text = failedReason
        }
    }

    /**
     * Accepting the dialog calls queryOrder for the given order. The positive button defaults to
     * "确定" (OK), and the status-5 callers pass "重新查询" (query again).
     */
    private fun showConfirmDialog(s: String, orderId: String, positiveText: String = "确定") {
        BaseDialogBuilder(activity)
                .setMessage(s)
                .setPositiveText(positiveText)
                .setPositiveListener { queryOrder(orderId) }
                .create()
                .show()
    }


    /**
     * Shows the shared loading dialog. The failure callback dismisses it, and on success
     * handleOrderDetail dismisses it.
     */
    private fun queryOrder(orderId: String) {
        loadingDialog.show();
        val actionPath = "dishonest/order_detail"
        HttpHelper
                .newRequest(this)
                .addParam("order_id", orderId)
                .addParams(ApiClient.commonParams())
                .path(actionPath)
                .enqueue(object : HttpHelper.ResultCallback<JsonObject>() {
                    override fun onSuccess(response: JsonObject?) {
                        handleOrderDetail(response)
                    }

                    override fun onFailed(msg: String?) {
                        super.onFailed(msg)
                        loadingDialog.dismiss()
                        ToastUtils.showShortToast(activity, msg)
                    }
                })
    }

    /**
     * Only a true status with non-empty data opens ExecutorActivity, prefilled with the name and
     * id_no from the data. Otherwise the server message is shown, and a null response is reported
     * as a lost connection.
     */
    private fun handleOrderDetail(response: JsonObject?) {
        loadingDialog.dismiss()
        if (response == null) {
            ToastUtils.showShortToast(activity, "似乎已经断开网络连接")
            return
        }
        val baseModel = BaseModel(response.toString())
        val data = baseModel.data
        val status = baseModel.status
        if (status && !data.isNullOrEmpty()) {
            activity.startActivity<ExecutorActivity>(
                    "name" to data.getJsonString("name"),
                    "id_no" to data.getJsonString("id_no"))
        } else {
            ToastUtils.showShortToast(activity, baseModel.msg)
        }

    }

    /**
     * Told for status -2: the refund has already gone back to the paying account.
     */
    private fun showRefundNotice() {
        BaseDialogBuilder(activity)
                .setMessage("查询失败，退款已经返还至您的支付账户，请注意查收")
                .setPositiveText("我知道了")
                .hideButtons()
                .create()
                .show()
    }

    /**
     * Keeps selectedPositions free of duplicates. Kotlin's remove(Int) on MutableList<Int> removes
     * the element, not an index. Select-all example: 10 rows, 3 non-selectable, 7 selected gives 7
     * == 10 - 3, so the callback gets true.
     */
    private fun setOnCheckChanged(selectBox: CheckBox, position: Int) {
        if (selectBox.isChecked) {
            if (!selectedPositions.contains(position)) {
                selectedPositions.add(position)
            }
        } else {
            selectedPositions.remove(position)
        }
        if (selectAllCallback != null) {
            selectAllCallback!!.onToggled(selectedPositions.size == listData.size - nonSelectablePositions.size)
        }
    }

    /**
     * 支付
     */
    private fun startPay(info: ExecutorOrderListInfo.ListsInfo) {
        activity.startActivity<CommonPayActivity>(
                "orderId" to info.orderId,
                "price" to info.price,
                "type" to "22"
        )
    }

    /**
     * 刷新订单的状态
     */
    private fun refreshOrderStatus(info: ExecutorOrderListInfo.ListsInfo, position: Int) {
        Tracker().putParam("来源", "失信被执行人")
                .onEvent("支付订单手动刷新")
        loadingDialog.setMessage("刷新中")
        loadingDialog.show();
        val actionPath = "dishonest/order_status"
        HttpHelper
                .newRequest(this)
                .addParam("order_id", info.orderId)
                .addParams(ApiClient.commonParams())
                .path(actionPath)
                .enqueue(object : HttpHelper.ResultCallback<JsonObject>() {
                    override fun onSuccess(response: JsonObject?) {
                        handleOrderStatus(response, info, position)
                    }

                    override fun onFailed(msg: String?) {
                        super.onFailed(msg)
                        loadingDialog.dismiss()
                        ToastUtils.showShortToast(activity, msg)
                    }
                })
    }

    /**
     * Same envelope handling as handleOrderDetail. Only a successful response with non-empty data
     * reaches handleQueryResult.
     */
    private fun handleOrderStatus(response: JsonObject?, info: ExecutorOrderListInfo.ListsInfo, position: Int) {
        loadingDialog.dismiss()
        if (response == null) {
            ToastUtils.showShortToast(activity, "似乎已经断开网络连接")
            return
        }
        val baseModel = BaseModel(response.toString())
        val data = baseModel.data
        val status = baseModel.status
        if (status && !data.isNullOrEmpty()) {
            handleQueryResult(data, info, position)
        } else {
            ToastUtils.showShortToast(activity, baseModel.msg)
        }
    }

    /**
     * The new status is parsed into info.status before branching, so rows rebound with
     * notifyItemChanged pick up the new label and tap action. Status "2" shows a wait notice
     * without rebinding. Values not listed still change info.status, but the row redraws only at
     * its next bind.
     */
    private fun handleQueryResult(data: String, info: ExecutorOrderListInfo.ListsInfo, position: Int) {
        val status: String? = data.getJsonString("status")

        // A missing or empty status is treated as a connection problem rather than a valid state.
        if (!CommonUtils.isNotEmpty(status)) {
            ToastUtils.showShortToast(activity, "似乎已经断开网络连接")
            return
        }

        val report_url: String? = data.getJsonString("report_url")

        info.status = NumberUtils.parseInt(status)
        when (status) {
            "3" -> {//报告已出
                // The report URL is stored on the item before the rebind, so later taps on this
                // row open the same report.
                info.reportUrl = report_url
                notifyItemChanged(position)
                ToastUtils.showShortToast(activity, "订单报告已出")
                CommonUtils.openLink(report_url, activity, "失信被执行人查询", false)
            }
            "4" -> {
                notifyItemChanged(position)
                ToastUtils.showShortToast(activity, "订单查询失败")
            }
            "5" -> {//支付后，查询了 Fail
                // The failure reason is saved so showFailReason displays it once the row rebinds.
                info.failedReason = data.getJsonString("failed_reason")
                notifyItemChanged(position)
                showConfirmDialog("该订单查询结果已过期，重新查询即可查看最新数据。是否需要再次查询？", info.orderId, "重新查询")
            }
            "2"//排队中
            -> {
                BaseDialogBuilder(activity)
                        .setMessage("查询结果最快需要2分钟\n请耐心等待~")
                        .setMessageGravity(Gravity.CENTER)
                        .setPositiveText("我知道了")
                        .hideButtons()
                        .create()
                        .show()
            }
            "-1" -> {
                notifyItemChanged(position)
                ToastUtils.showShortToast(activity, "订单查询失败")
            }
            "-2" -> {//已退款
                notifyItemChanged(position)
                showRefundNotice()
            }
        }

    }

    /**
     * Implemented by the owner of the list to delete an order by id when its delete button is
     * tapped.
     */
    interface DeleteOrderListener {
        fun onDelete(orderId: String)
    }

    /**
     * Reads holder.adapterPosition at click time rather than the bound position, so the right item
     * is used after moves, and taps on rows being removed are ignored.
     */
    inner class ItemClickListener(var holder: ViewHolder) : View.OnClickListener {
        override fun onClick(view: View) {
            val id = view.id
            val adapterPosition = holder.adapterPosition
            if (adapterPosition == RecyclerView.NO_POSITION) return
            val info = listData[adapterPosition]

            when (id) {
                // Both the delete button and its container trigger deletion.
                R.id.delete, R.id.ll_delete -> {
                    deleteListener!!.onDelete(info.orderId)
                }
            }
        }
    }

    fun setDeleteListener(deleteListener: DeleteOrderListener) {
        this.deleteListener = deleteListener
    }

    /**
     * Tells the swipe adapter which child view in each row is the SwipeLayout.
     */
    override fun getSwipeLayoutResourceId(position: Int): Int {
        return R.id.sl_message
    }

    /**
     * Affects only rows bound after the call, so a refresh is needed to change rows already on
     * screen.
     */
    fun enableSwipe(isOpen: Boolean) {
        swipeEnabled = isOpen
    }

    override fun getItemCount(): Int {
        return listData.size
    }

    /**
     * Entering select mode turns swiping off and leaving it turns swiping back on. Both directions
     * drop the current selection, and the view is not refreshed here.
     */
    fun setSelectMode(selectMode: Boolean) {
        this.selectMode = selectMode
        enableSwipe(!selectMode)
        selectedPositions.clear();
    }

    var allChecked: Boolean = false
        private set

    fun setAllChecked(allChecked: Boolean) {
        this.allChecked = allChecked
    }

    /**
     * Holds adapter positions, not order ids, so the entries point at different orders if the list
     * is replaced or reordered without clearing.
     */
    val selectedPositions: ArrayList<Int> = ArrayList()

    /**
     * Filled by updateNonSelectablePositions and read by the tap guards and the select-all count
     * in setOnCheckChanged.
     */
    val nonSelectablePositions = java.util.ArrayList<Int>()

    /**
     * Adds indices whose status is 2, 4 or -1 and never removes any, so stale entries stay until
     * clearNonSelectablePositions. Example: statuses [1, 2, -1] add 1 and 2.
     */
    fun updateNonSelectablePositions(listData: ArrayList<ExecutorOrderListInfo.ListsInfo>) {
        for (i in 0 until listData.size) {
            val status = listData[i].status
            if (status == 2 || status == 4 || status == -1) {
                if (!nonSelectablePositions.contains(i)) {
                    nonSelectablePositions.add(i)
                }
            } else {
                continue
            }
        }
    }

    fun clearNonSelectablePositions() {
        nonSelectablePositions.clear()
    }

    companion object {
        private val zero = 0
        private val defaultViewType = 0
    }

    /**
     * One dialog, created with the adapter and labelled "加载中" (loading), is shared by both
     * requests. refreshOrderStatus overwrites its message.
     */
    private val loadingDialog = LoadingDialog(activity).apply { setMessage("加载中") }

    /**
     * Ids are just positions, so a row's id changes whenever items shift.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }
}
