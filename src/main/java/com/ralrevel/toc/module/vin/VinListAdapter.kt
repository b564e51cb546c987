/*
 * Binds VIN order rows into a swipeable RecyclerView list and runs each row's click action. In
 * edit mode, a checkbox on each row feeds a multi-select list. bindItem maps each order's status
 * code to a label, colour, checkbox style and click behaviour: a dialog, the payment flow followed
 * by recognition, or a recognition-detail request through VinOrderManager. Selection is kept as
 * adapter positions in selectedPositions. Rows listed in disabledPositions are ignored, and
 * callback learns whether every selectable row is checked. replaceData, setEditMode and
 * collectDisabledPositions only change state and notify no observer, so the caller must refresh
 * the list afterwards.
 */
package com.ralrevel.toc.module.vin

import android.app.Activity
import android.content.Intent
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import rx.functions.Action1
import com.privetor.activity.R
import com.privetor.component.LoadingDialog
import com.privetor.component.ToggleListener
import com.privetor.component.swipe.SwipeLayout
import com.privetor.component.swipe.adapters.RecyclerSwipeAdapter
import com.privetor.data.vin.VinResultInfo
import com.privetor.util.AnalyticsTracker
import com.privetor.util.BaseDialogBuilder
import com.privetor.util.CommonUtils
import com.ralrevel.toc.component.VinCopyListener
import com.ralrevel.toc.data.vin.VinOrderBean
import com.ralrevel.toc.data.vin.VinOrderInnerBean
import com.ralrevel.toc.util.NumberUtils
import com.ralrevel.toc.util.bindToActivity
import com.ralrevel.toc.util.hide
import com.ralrevel.toc.util.show
import com.branerio.result.RxKtResult
import org.jetbrains.anko.startActivity

class VinListAdapter(private val activity: Activity, listData: ArrayList<VinOrderBean>) : RecyclerSwipeAdapter<RecyclerView.ViewHolder>() {

    /**
     * Receives true from updateSelection when the selected count equals the item count minus the
     * disabled count.
     */
    var callback: ToggleListener? = null

    /**
     * Replaced in init by the constructor's list itself, not a copy, so replaceData also changes
     * the caller's list.
     */
    private var listData = ArrayList<VinOrderBean>()

    /**
     * Must be set before a delete button is tapped, since DeleteClickListener dereferences it with
     * !!.
     */
    var deleteListener: OnDeleteListener? = null

    private var editMode: Boolean = false

    /**
     * Applied per row only for statuses that re-enable swiping; setEditMode keeps it opposite to
     * editMode.
     */
    var swipeEnabled: Boolean = false

    /**
     * One dialog instance shared by every recognition call started from any row.
     */
    private val loadingDialog: LoadingDialog

    // Cache of selected items: we store just their real position
    val selectedPositions = ArrayList<Int>()

    // Positions whose items cannot be selected
    val disabledPositions = ArrayList<Int>()

    var allSelected = false

    init {
        loadingDialog = LoadingDialog(activity)
        loadingDialog.setMessage("加载中")
        this.listData = listData
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createItemViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindItem(holder as ViewHolder, position)
    }

    override fun getItemCount(): Int = listData!!.size

    /**
     * Same id the ViewHolder uses for swipeLayout, so the swipe manager and the holder refer to
     * the same view.
     */
    override fun getSwipeLayoutResourceId(position: Int): Int = R.id.sl_message

    fun createItemViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(activity).inflate(R.layout.listview_item_vin_history, parent, false)
        return ViewHolder(v, viewType)
    }

    fun bindItem(holder: ViewHolder, position: Int) {
        // The swipe manager is bound before the range check, so it runs even for a position whose
        // content is then skipped.
        mItemManger.bind(holder.itemView, position)

        if (position < 0 || position >= listData.size) {
            return
        }

        val order = listData[position]

        if (editMode) {
            // Display the state of already chosen items
            holder.checkBox.show()
            // Holders are recycled, so the check state is restored from selectedPositions on every
            // bind.
            holder.checkBox.isChecked = selectedPositions.contains(position)
        } else {
            holder.checkBox.hide()
        }

        // The listener reads adapterPosition when clicked, not the position captured here.
        val itemOnClickListener = DeleteClickListener(holder)
        // Swipe is off and the requery button hidden by default; only matching status branches
        // turn them back on, so a recycled row keeps none of its previous state for these two.
        holder.swipeLayout.setSwipeEnabled(false)
        holder.requeryStatusText.hide()

        val status = order.status
        // A status matching no branch changes neither the status text nor the checkbox, so they
        // keep what the recycled holder last showed.
        when (status) {

            // 等待支付
            "1" -> {
                holder.swipeLayout.setSwipeEnabled(swipeEnabled)
                holder.statusText.setText("待支付")
                holder.statusText.setTextColor(activity.resources.getColor(R.color.orange))
                holder.checkBox.isClickable = true
                holder.checkBox.setBackgroundResource(R.drawable.delete_select)
                holder.requeryStatusText.setBackgroundResource(R.drawable.button_12dp_solid_ff6600)
                holder.requeryStatusText.setText("去支付")
                holder.requeryStatusText.show()
            }

            "2" -> {
                holder.swipeLayout.setSwipeEnabled(swipeEnabled)
                holder.statusText.setText("报告已出")
                holder.statusText.setTextColor(activity.resources.getColor(R.color.orderList_4bc4fb))
                holder.checkBox.isClickable = true
                holder.checkBox.setBackgroundResource(R.drawable.delete_select)
            }

            "3" -> {
                holder.swipeLayout.setSwipeEnabled(swipeEnabled)
                holder.statusText.setText("报告已出")
                holder.statusText.setTextColor(activity.resources.getColor(R.color.orderList_4bc4fb))
                holder.checkBox.isClickable = true
                holder.checkBox.setBackgroundResource(R.drawable.delete_select)
            }

            // 退款中
            "-1" -> {
                // Refunding rows leave swipe disabled and the checkbox unclickable;
                // collectDisabledPositions also lists their positions.
                holder.statusText.setText("退款中")
                holder.statusText.setTextColor(activity.resources.getColor(R.color.text2))
                holder.checkBox.isClickable = false
                holder.checkBox.setBackgroundResource(R.drawable.circle_d)
            }

            // 已退款
            "-2" -> {
                holder.swipeLayout.setSwipeEnabled(swipeEnabled)
                holder.statusText.setText("已退款")
                holder.statusText.setTextColor(activity.resources.getColor(R.color.text2))
                holder.checkBox.isClickable = true
                holder.checkBox.setBackgroundResource(R.drawable.delete_select)
            }

            // 已关闭
            "-4" -> {
                holder.swipeLayout.setSwipeEnabled(swipeEnabled)
                holder.statusText.setText("交易关闭")
                holder.seriesNameText.setText(order.model_name)
                holder.statusText.setTextColor(activity.resources.getColor(R.color.text2))
                holder.checkBox.isClickable = true
                holder.checkBox.setBackgroundResource(R.drawable.delete_select)
            }
        }

        holder.swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut)
        holder.swipeLayout.setOnLongClickListener(VinCopyListener(order.vin))
        holder.deleteText.setOnClickListener(itemOnClickListener)

        // setOnClickListener makes a view clickable, so the status-based value is saved here and
        // restored after the listener is set.
        val checkBoxClickable = holder.checkBox.isClickable
        holder.checkBox.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Disabled positions ignore taps even when the box is clickable.
                if (disabledPositions.contains(position)) {
                    return
                }
                updateSelection(holder.checkBox, position)
            }
        })
        holder.checkBox.isClickable = checkBoxClickable

        // 点击条条
        holder.rootView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val clickedBox = view.findViewById(R.id.cb_select) as CheckBox

                // Taps are handled in order: in edit mode they toggle the selection, otherwise
                // they close an open swipe, and only then run the status action.
                if (clickedBox.visibility == View.VISIBLE) {

                    if (disabledPositions.contains(position)) {
                        return
                    }

                    // A tap on the row body does not toggle the box itself, so it is flipped by
                    // hand before the selection is updated.
                    clickedBox.isChecked = !clickedBox.isChecked
                    updateSelection(clickedBox, position)

                    return
                } else if (holder.swipeLayout.getOpenStatus() == SwipeLayout.Status.Open) {
                    holder.swipeLayout.close(true)
                    return
                }

                // Uses the status captured at bind time, not a fresh read of the list.
                when (status) {
                    "-4" -> {
                        BaseDialogBuilder(activity)
                                .setMessage("因长时间未付款，交易已关闭，是否更新信息并重新查询？")
                                .setPositiveText("确定")
                                .setNegativeText("取消")
                                .setPositiveListener(object : View.OnClickListener {
                                    override fun onClick(view: View) {
                                        // Confirming reopens VIN discernment with the same VIN.
                                        activity.startActivity<VinDiscernActivity>("vin" to order.vin)
                                    }
                                })
                                .create().show()
                    }

                    "-1" -> BaseDialogBuilder(activity)
                            .setMessage("查询失败了，您支付的金额将在1个工作日内返回您的账户")
                            .setPositiveText("我知道了")
                            .hideButtons()
                            .create().show()

                    "-2" -> BaseDialogBuilder(activity)
                            .setMessage("查询失败，退款已经返还至您的支付账户，请注意查收")
                            .setPositiveText("我知道了")
                            .hideButtons()
                            .create().show()

                // 去支付
                    "1" -> {
                        AnalyticsTracker.reportKeyValueEvent("进入车型识别支付页", "来源", "车型识别订单页")
                        // Opens the payment screen with vin, orderId and price. Whatever result
                        // arrives, recognition then runs with this order's own id and VIN, not
                        // with data from the returned Intent; errors are only printed.
                        RxKtResult.with(activity)
                                .start(Intent(activity, VinPayActivity::class.java), "vin" to order.vin, "orderId" to order.order_id, "price" to order.price)
                                .subscribe(object : Action1<Any> {
                                    override fun call(o: Any?) {
                                        onRecognizeResult(o as Intent)
                                    }

                                    fun onRecognizeResult(intent: Intent) {
                                        VinOrderManager.recognizeVin(
                                                order.order_id,
                                                order.vin,
                                                activity,
                                                loadingDialog
                                        )
                                    }
                                },
                                        Action1 { it.printStackTrace() }).bindToActivity(activity)
                    }

                    "2" -> {
                        // Paid orders go straight to recognition; order_id and vin must be
                        // non-null here.
                        VinOrderManager.recognizeVin(
                                order.order_id!!,
                                order.vin!!,
                                activity,
                                loadingDialog
                        )
                    }

                    "3" -> {
                        // A finished report must carry data; its fields are copied into a
                        // VinResultInfo, with numeric ids turned into strings.
                        val bean: VinOrderInnerBean = order.data!!

                        val info = VinResultInfo()
                        info.series_id = bean.series_id.toString()
                        info.brand_id = bean.brand_id.toString()
                        info.brand_name = bean.brand_name
                        info.series_name = bean.series_name
                        info.model_id = bean.model_id.toString()
                        info.model_name = bean.model_name
                        info.market_date = bean.market_date
                        info.model_price = NumberUtils.formatPrice(bean.model_price)
                        info.stop_make_year = bean.stop_make_year
                        // The minimum make year is set one below the minimum registration year: if
                        // toYear gives 2015, min_make_year becomes 2014, while max_make_year
                        // equals max_reg_year.
                        info.min_make_year = NumberUtils.toYear(bean.min_reg_year) - 1
                        info.max_make_year = NumberUtils.toYear(bean.max_reg_year)
                        info.min_reg_year = NumberUtils.toYear(bean.min_reg_year)
                        info.max_reg_year = NumberUtils.toYear(bean.max_reg_year)
                        info.discharge_standard = bean.discharge_standard
                        info.fuel_type = bean.fuel_type
                        info.liter = bean.liter
                        info.gear_type = bean.gear_type

                        // The prebuilt info is sent with the detail request, so no new recognition
                        // is started.
                        VinOrderManager.requestRecognizeDetail(
                                order.order_id,
                                order.vin,
                                info,
                                activity,
                                loadingDialog
                        )
                    }

                    else -> Log.i("VinListAdapter", "onBindViewHolder: 订单状态错误")
                }
            }
        })
        holder.seriesNameText.text = order.model_name
        holder.datetimeText.text = "时    间：${CommonUtils.toDotDate(order.update_time)}"
        // Despite its name, priceText shows the VIN.
        holder.priceText.text = "车架号：${order.vin}"
        holder.orderText.text = "订单号：${order.order_id}"
    }

    /**
     * 更新选中状态
     */
    private fun updateSelection(box: CheckBox, position: Int) {
        // The position is added only if absent, so repeated checks never duplicate an entry;
        // unchecking removes the value, not the element at that index.
        if (box.isChecked) {
            if (!selectedPositions.contains(position)) {
                selectedPositions.add(position)
            }
        } else {
            selectedPositions.remove(position)
        }

        // Example: 10 rows with 2 disabled and 8 selected gives 8 == 10 - 2, so onToggled(true).
        this.callback?.onToggled(selectedPositions.size == listData!!.size - disabledPositions.size)
    }

    /**
     * The viewType argument is accepted but not read; all views are looked up once per inflated
     * row.
     */
    inner class ViewHolder(convertView: View, viewType: Int) : RecyclerView.ViewHolder(convertView) {

        var rootView: View = itemView

        var orderText: TextView = itemView.findViewById(R.id.tv_order) as TextView

        var datetimeText: TextView = itemView.findViewById(R.id.datetime) as TextView

        var statusText: TextView = itemView.findViewById(R.id.status) as TextView

        var seriesNameText: TextView = itemView.findViewById(R.id.series_name) as TextView

        var priceText: TextView = itemView.findViewById(R.id.price) as TextView

        var swipeLayout: SwipeLayout = itemView.findViewById(R.id.sl_message) as SwipeLayout

        var deleteContainer: LinearLayout = itemView.findViewById(R.id.ll_delete) as LinearLayout

        var deleteText: TextView = itemView.findViewById(R.id.delete) as TextView

        var checkBox: CheckBox = itemView.findViewById(R.id.cb_select) as CheckBox

        var requeryStatusText: TextView = itemView.findViewById(R.id.tv_requery_status)

    }

    /**
     * Handles the delete button for whatever row the holder currently shows, reporting the
     * order_id, which must be non-null.
     */
    inner class DeleteClickListener(var viewHolder: ViewHolder) : View.OnClickListener {

        override fun onClick(v: View) {
            val position = viewHolder.adapterPosition
            // A holder being removed or not yet laid out has no position, so the tap is ignored.
            if (position == RecyclerView.NO_POSITION) return
            val bean = listData!![position]
            when (v.id) {
                R.id.delete, R.id.ll_delete -> deleteListener!!.onDelete(bean.order_id!!)
            }

        }
    }

    /**
     * Ids are positions, so an item's id changes when rows shift.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    companion object {

        private val ZERO = 0

        /**
         * Every row uses this single view type.
         */
        private val ITEM_VIEW_TYPE = 0

    }

    override fun getItemViewType(position: Int): Int {
        return ITEM_VIEW_TYPE
    }

    /**
     * Only swaps the contents; the caller must notify the adapter to redraw.
     */
    fun replaceData(infoList: List<VinOrderBean>) {
        listData!!.clear()
        listData!!.addAll(infoList)
    }

    /**
     * Leaving or entering edit mode drops all selections but keeps disabledPositions.
     */
    fun setEditMode(editMode: Boolean) {
        this.editMode = editMode
        this.swipeEnabled = !editMode
        selectedPositions.clear()
    }

    interface OnDeleteListener {
        fun onDelete(orderId: String)
    }

    /**
     * 将已经出现支付异常的条目加入disabled数组进行忽略
     */
    fun collectDisabledPositions(tempList: ArrayList<VinOrderBean>) {

        // Index i in tempList is treated as an adapter position, so tempList must be ordered like
        // listData; only status "-1" is added, and entries already listed are never removed.
        val size = tempList.size

        for (i in 0..size - 1) {
            val id = tempList[i].status
            if (id == "-1" && !disabledPositions.contains(i)) {
                disabledPositions.add(i)
            }
        }
    }

    /**
     * The only way to remove disabled entries, for example before collecting them again after a
     * data change.
     */
    fun clearDisabledPositions() {
        disabledPositions.clear()
    }
}
