/*
 * Binds a list of accident-vehicle query orders into swipeable RecyclerView rows. Each row's
 * label, colours, checkbox, swipe and tap action depend on the order's numeric status. The hosting
 * screen passes in the list, then drives the adapter through setEditMode, setSwipeEnabled,
 * computeDisabledPositions and replaceData; these only change fields, which take effect at the
 * next bind. In edit mode each row shows a checkbox, toggles go through updateSelection into
 * selectedPositions, checked against disabledPositions, and a ToggleListener is told whether every
 * selectable row is selected. Outside edit mode a tap opens payment, a report page or a dialog,
 * and the delete button hands the order id to OnDeleteListener.
 */
package com.ralrevel.toc.module.accident_vehicle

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
import com.privetor.data.accident_vehicle.AccidentVehicleOrderListInfo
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

class AccidentVehicleListAdapter(
    private val activity: Activity,
    listData: ArrayList<AccidentVehicleOrderListInfo.ListsInfo>
) : RecyclerSwipeAdapter<AccidentVehicleListAdapter.ViewHolder>() {

    /**
     * Starts as an empty list, but the init block swaps in the constructor argument. Positions in
     * selectedPositions and disabledPositions are indices into this list.
     */
    private var listData = ArrayList<AccidentVehicleOrderListInfo.ListsInfo>()
    private var selectionCallback: ToggleListener? = null
    /**
     * Receives the order id of a row whose delete button is tapped; while it is null the tap does
     * nothing.
     */
    private var deleteListener: OnDeleteListener? = null
    private val loadingDialog = LoadingDialog(activity)
    /** 是否可滑动 */
    private var swipeEnabled = false
    /** 编辑模式 */
    private var editMode = false
    /** 是否允许全选 */
    private var allowSelectAll = false
    /** 选中 */
    private val selectedPositions = ArrayList<Int>()
    /** 禁用的position */
    private val disabledPositions = ArrayList<Int>()

    /**
     * Implemented by the screen; the adapter only forwards the order id and does not change
     * listData itself.
     */
    interface OnDeleteListener {
        fun onDelete(orderId: String)
    }

    init {
        loadingDialog.setMessage("加载中")
        // Assigns the caller's list by reference, not a copy, so later replaceData calls clear and
        // refill that same list object.
        this.listData = listData
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(activity).inflate(R.layout.listview_item_vin_history, parent, false),
            viewType
        )
    }

    /**
     * Ids equal positions, so an id follows the slot, not the order, when the list contents
     * change.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Every row reports the same swipe view id, matching ViewHolder.swipeLayout.
     */
    override fun getSwipeLayoutResourceId(position: Int): Int {
        return R.id.sl_message
    }

    /**
     * Only one layout is used, so the view type is the constant 0 and ViewHolder does not keep it.
     */
    override fun getItemViewType(position: Int): Int {
        return VIEW_TYPE
    }

    override fun getItemCount(): Int {
        return listData.size
    }

    /**
     * Reads adapterPosition at click time instead of the bind-time position, and ignores clicks
     * once the row has no position (NO_POSITION). It reacts only to the delete or ll_delete ids;
     * onBindViewHolder attaches it to deleteText.
     */
    inner class DeleteClickListener(var viewHolder: ViewHolder) : View.OnClickListener {
        override fun onClick(v: View) {
            val position = viewHolder.adapterPosition
            if (position == RecyclerView.NO_POSITION) return
            val vinInfo = listData[position]
            when (v.id) {
                R.id.delete, R.id.ll_delete -> {
                    deleteListener?.onDelete(vinInfo.orderId)
                }
            }
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Registers the row with the swipe item manager before the range check, so this runs even
        // when position falls outside listData.
        mItemManger.bind(holder.itemView, position)
        if (position < 0 || position >= listData.size) return
        val vinInfo = listData[position]
        // Recycled views keep old state, so on each bind the checkbox is shown and its checked
        // state restored from selectedPositions, or hidden outside edit mode.
        if (editMode) {
            show(holder.selectCheckBox)
            holder.selectCheckBox.isChecked = selectedPositions.contains(position)
        } else {
            hide(holder.selectCheckBox)
        }
        //删除点击事件监听
        val deleteListener = DeleteClickListener(holder)

        // Swipe, the requery button and the fail reason are reset first; only the status branches
        // below turn them back on, so a recycled row does not keep another order's state.
        holder.swipeLayout.setSwipeEnabled(false)
        hide(holder.requeryStatusText)
        hide(holder.failReasonText)
        // Statuses 2, 4 and -1 leave swipe off and make the checkbox non-clickable with the
        // circle_d background; 3, -2, 1 and -4 allow swipe when swipeEnabled is set. For example,
        // status 1 with swipeEnabled true gives a swipeable row with the orange pay button shown.
        when (vinInfo.status) {
            2 -> {
                holder.statusText.text = "查询中"
                holder.statusText.setTextColor(activity.resources.getColor(R.color.orderList_4bc4fb))
                holder.selectCheckBox.isClickable = false
                holder.selectCheckBox.setBackgroundResource(R.drawable.circle_d)
            }
            3 -> {
                holder.swipeLayout.setSwipeEnabled(swipeEnabled)
                holder.statusText.text = "报告已出"
                holder.statusText.setTextColor(activity.resources.getColor(R.color.orderList_4bc4fb))
                holder.selectCheckBox.isClickable = true
                holder.selectCheckBox.setBackgroundResource(R.drawable.delete_select)
            }
            4, -1 -> {
                holder.statusText.text = "退款中"
                holder.statusText.setTextColor(activity.resources.getColor(R.color.orange))
                holder.selectCheckBox.isClickable = false
                holder.selectCheckBox.setBackgroundResource(R.drawable.circle_d)
            }
            -2 -> {
                holder.swipeLayout.setSwipeEnabled(swipeEnabled)
                holder.statusText.text = "已退款"
                holder.statusText.setTextColor(activity.resources.getColor(R.color.text2))
                holder.selectCheckBox.isClickable = true
                holder.selectCheckBox.setBackgroundResource(R.drawable.delete_select)
                // A -2 order shows failed_reason only when StringUtils reports it non-empty;
                // otherwise the view stays hidden.
                if (StringUtils.isNotEmpty(vinInfo.failed_reason)) {
                    show(holder.failReasonText)
                    holder.failReasonText.text = vinInfo.failed_reason
                } else {
                    hide(holder.failReasonText)
                }
            }
            1 -> {
                holder.swipeLayout.setSwipeEnabled(swipeEnabled)
                holder.statusText.text = "待支付"
                holder.statusText.setTextColor(activity.resources.getColor(R.color.orange))
                holder.selectCheckBox.isClickable = true
                holder.selectCheckBox.setBackgroundResource(R.drawable.delete_select)
                holder.requeryStatusText.setBackgroundResource(R.drawable.button_12dp_solid_ff6600)
                holder.requeryStatusText.text = "去支付"
                show(holder.requeryStatusText)
            }
            -4 -> {
                holder.swipeLayout.setSwipeEnabled(swipeEnabled)
                holder.statusText.text = "交易关闭"
                holder.statusText.setTextColor(activity.resources.getColor(R.color.text2))
                holder.selectCheckBox.isClickable = true
                holder.selectCheckBox.setBackgroundResource(R.drawable.delete_select)
            }
        }

        // PullOut mode and a VinCopyListener built from this row's vin are set on every bind
        // because views are recycled.
        holder.swipeLayout.showMode = SwipeLayout.ShowMode.PullOut
        holder.swipeLayout.setOnLongClickListener(VinCopyListener(vinInfo.vin))
        holder.deleteText.setOnClickListener(deleteListener)

        // setOnClickListener makes a view clickable, so the status-based clickability is saved
        // here and restored after, keeping status 2, 4 and -1 checkboxes non-clickable.
        val checkBoxClickable = holder.selectCheckBox.isClickable
        holder.selectCheckBox.setOnClickListener {
            // The lambda captures the bind-time position; disabled positions return before
            // updateSelection, so this path never adds them to selectedPositions.
            if (disabledPositions.contains(position)) return@setOnClickListener
            updateSelection(holder.selectCheckBox, position)
        }
        holder.selectCheckBox.isClickable = checkBoxClickable

        // A row tap has three outcomes in order: in edit mode it toggles the checkbox unless
        // disabled, an open swipe row is closed, otherwise the action depends on the order's
        // status.
        holder.convertView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val checkBox = view.findViewById<CheckBox>(R.id.cb_select)
                // A visible checkbox means edit mode; the tap flips it by hand and then runs the
                // same updateSelection as a direct checkbox click.
                if (checkBox.visibility == View.VISIBLE) {
                    if (disabledPositions.contains(position)) return
                    checkBox.isChecked = !checkBox.isChecked
                    updateSelection(checkBox, position)
                    return
                }
                val sl = holder.swipeLayout
                // Closing comes first, so a tap on a pulled-out row only hides the delete button
                // instead of starting an action.
                if (sl.openStatus === SwipeLayout.Status.Open) {
                    sl.close(true)
                } else {
                    when (vinInfo.status) {
                        1 -> {//待支付
                            Tracker()
                                .putParam("来源", "订单列表页")
                                .onEvent("进入事故车查询支付页面")
                            val context: Context = activity
                            // Starts CommonPayActivity for a result with vin, orderId, price and
                            // type extras; when a result arrives, the report URL for the same
                            // order is fetched and opened in the web view. Errors are only
                            // printed, and bindToActivity ties the subscription to the activity.
                            RxKtResult.with(context).start(
                                Intent(context, CommonPayActivity::class.java),
                                "vin" to vinInfo.vin,
                                "orderId" to vinInfo.orderId,
                                "price" to vinInfo.price,
                                "type" to "25"
                            ).subscribe({ intent ->
                                val orderId = vinInfo.orderId
                                AccidentReportFetcher.fetchReportUrl(orderId, { reportUrl ->
                                    activity.startActivity<SimpleWebViewActivity>("url" to reportUrl)
                                })
                            }, { it.printStackTrace() }).bindToActivity(activity)
                        }
                        2 -> {//查询中
                            BaseDialogBuilder(activity)
                                .setMessage("正在查询中，请稍后查看")
                                .setPositiveText("我知道了").hideButtons()
                                .create().show()
                        }
                        3 -> {//报告已出
                            // Opens the stored reportUrl directly; no fetch is made for this
                            // status.
                            activity.startActivity<SimpleWebViewActivity>("url" to vinInfo.reportUrl)
                        }
                        4, -1 -> {//退款中
                            BaseDialogBuilder(activity)
                                .setMessage("查询失败，您支付的金额将在1个工作内返回您的账户")
                                .setPositiveText("我知道了").hideButtons()
                                .create().show()
                        }
                        -2 -> {//已退款
                            BaseDialogBuilder(activity)
                                .setMessage("查询失败，退款已经返还至您的支付账户，请注意查收")
                                .setPositiveText("我知道了").hideButtons()
                                .create().show()
                        }
                        -4 -> {//交易关闭
                            BaseDialogBuilder(activity)
                                .setMessage("因长时间未付款，交易已关闭，是否更新信息并重新查询？")
                                .setPositiveText("确定")
                                .setNegativeText("取消")
                                .setPositiveListener(object : View.OnClickListener {
                                    override fun onClick(view: View) {
                                        // Only the positive button starts AccidentVehicleActivity,
                                        // prefilled with this order's vin and engine number.
                                        activity.startActivity<AccidentVehicleActivity>(
                                            "vin" to vinInfo.vin, "engine_no" to vinInfo.engineNo
                                        )
                                    }

                                })
                                .create().show()
                        }
                        else -> {
                            // Any status not matched above only logs, with no dialog or
                            // navigation.
                            Log.i("VinListAdapter", "onBindViewHolder: 订单状态错误")
                        }
                    }
                }
            }
        })

        holder.titleText.text = vinInfo.title
        // updateTime is formatted by CommonUtils.formatDateTimeSmart; the label and its spacing
        // are fixed text.
        holder.updateTimeText.text = "时    间：" + CommonUtils.formatDateTimeSmart(vinInfo.updateTime)
        holder.vinText.text = "车架号：" + vinInfo.vin
        holder.orderIdText.text = "订单号：" + vinInfo.orderId
    }

    /** 更新选中状态 */
    private fun updateSelection(checkBox: CheckBox, position: Int) {
        // Adds the position once when checked and removes it when unchecked; on an ArrayList<Int>,
        // Kotlin's remove takes the element, so the value is removed, not the entry at that index.
        if (checkBox.isChecked) {
            if (!selectedPositions.contains(position)) {
                selectedPositions.add(position)
            }
        } else {
            selectedPositions.remove(position)
        }
        // Gets true when every selectable row is selected: with 10 rows and 3 disabled, 7 selected
        // gives 7 == 10 - 3, so true, while 6 gives false. It fires on every toggle, checked or
        // unchecked.
        selectionCallback?.onToggled((selectedPositions.size == listData.size - disabledPositions.size))
    }

    /**
     * Replaces the contents in place without notifying the RecyclerView, so the caller refreshes
     * it; selectedPositions and disabledPositions are left as they were and then index into the
     * new contents.
     */
    fun replaceData(listData: List<AccidentVehicleOrderListInfo.ListsInfo>) {
        this.listData.clear()
        this.listData.addAll(listData)
    }

    /**
     * Looks up every child view once per inflated row; viewType is accepted but not stored.
     */
    inner class ViewHolder internal constructor(
        convertView: View,
        viewType: Int
    ) : RecyclerView.ViewHolder(convertView) {
        var convertView: View = convertView
        var titleText: TextView =
            itemView.findViewById(R.id.series_name)
        var updateTimeText: TextView =
            itemView.findViewById(R.id.datetime)
        var vinText: TextView =
            itemView.findViewById(R.id.tv_vin)
        var swipeLayout: SwipeLayout =
            itemView.findViewById(R.id.sl_message)
        var deleteContainer: LinearLayout =
            itemView.findViewById(R.id.ll_delete)
        var deleteText: TextView =
            itemView.findViewById(R.id.delete)
        var statusText: TextView =
            itemView.findViewById(R.id.status)
        var orderIdText: TextView =
            itemView.findViewById(R.id.tv_order)
        var selectCheckBox: CheckBox =
            itemView.findViewById(R.id.cb_select)
        var failReasonText: TextView =
            itemView.findViewById(R.id.tv_fail_reason)
        var requeryStatusText: TextView =
            itemView.findViewById(R.id.tv_requery_status)
    }

    /** 设置删除监听 */
    fun setOnDeleteListener(deleteOrder: OnDeleteListener) {
        this.deleteListener = deleteOrder
    }

    /** 设置回调监听 */
    fun setSelectionCallback(selectionCallback: ToggleListener) {
        this.selectionCallback = selectionCallback
    }

    /** 设置是否可滑动 */
    fun setSwipeEnabled(swipeEnabled: Boolean) {
        // Only stores the flag; rows read it in onBindViewHolder, so the change shows after the
        // next rebind.
        this.swipeEnabled = swipeEnabled
    }

    /** 是否编辑 */
    fun setEditMode(editMode: Boolean) {
        // Entering edit mode turns swiping off and leaving it turns swiping on; either way the
        // selection is cleared, so switching modes starts with nothing selected.
        this.editMode = editMode
        setSwipeEnabled(!editMode)
        selectedPositions.clear()
    }

    /** 是否允许全选 */
    fun getAllowSelectAll(): Boolean {
        return allowSelectAll
    }

    /** 是否允许全选 */
    fun setAllowSelectAll(allowSelectAll: Boolean) {
        this.allowSelectAll = allowSelectAll
    }

    /** 选中的position */
    fun getSelectedPositions() = selectedPositions

    /** 禁用的position */
    fun getDisabledPositions() = disabledPositions

    /** 计算禁用的position */
    fun computeDisabledPositions(list: ArrayList<AccidentVehicleOrderListInfo.ListsInfo>) {
        // Marks each index whose order has status 2, 4 or -1, the same statuses that get a
        // non-clickable checkbox when bound. It only adds, so earlier entries stay until
        // clearDisabledPositions runs, and indices come from the passed list but are compared with
        // positions in listData. Example: statuses [3, 2, -1] add indices 1 and 2.
        val isSelectedCount = list.size
        for (i in 0 until isSelectedCount) {
            if (list[i].status == 2 || list[i].status == 4 || list[i].status == -1) {
                if (!disabledPositions.contains(i)) {
                    disabledPositions.add(i)
                }
            }
        }
    }

    /** 清除禁用的Positions */
    fun clearDisabledPositions()=disabledPositions.clear()

    companion object {
        private val VIEW_TYPE = 0
        private val DEFAULT_INDEX = 0
    }
}
