/*
 * Shows a paged list of accident-vehicle orders fetched from the accident/order_list path, and
 * lets the user delete orders either one at a time by swiping or several at once in an edit mode
 * driven by the host MyOrderActivity. Loading starts in onFirstShow, which resets paging to page
 * 1. Scrolling to the last row while the list is at rest bumps page and calls loadOrders, and
 * updateList merges each response into listData before handing the adapter a copy. The host drives
 * edit mode through viewStateListener, while the adapter reports select-all toggles back through
 * onToggled. Deletions post comma-joined ids to accident/delete and then reload from page 1.
 */
package com.ralrevel.toc.module.accident_vehicle

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.privetor.activity.MyOrderActivity
import com.privetor.activity.R
import com.privetor.api.ApiClient
import com.privetor.component.ToggleListener
import com.privetor.data.BaseModel
import com.privetor.data.JsonObjectInfo
import com.privetor.data.accident_vehicle.AccidentVehicleOrderListInfo
import com.privetor.fragment.BaseFragment
import com.privetor.net.HttpHelper
import com.ralrevel.toc.module.listener.ViewStateListener
import com.ralrevel.toc.util.LifecycleScopes
import com.ralrevel.toc.util.hide
import com.ralrevel.toc.util.show
import com.google.gson.JsonObject
import kotlinx.android.synthetic.main.fragment_vin_order.*
import org.jetbrains.anko.sdk25.coroutines.onClick

/**
 * A accident_vehicle order list
 *
 */
class AccidentVehicleOrderListFragment : BaseFragment(), ToggleListener {

    /**
     * Callbacks the host invokes for edit mode: onHide enters multi-select and onRelease leaves
     * it. Both touch only the view holders currently bound, then call notifyDataSetChanged so
     * every row rebinds.
     */
    private val viewStateListener: ViewStateListener = object : ViewStateListener{
        override fun onRelease() {
            // Leaving edit mode turns pull-to-refresh back on, unchecks and hides the checkbox on
            // each bound row, and re-enables its swipe.
            swiperefresh.isEnabled = true
            vinListAdapter.setAllowSelectAll(false)
            vinListAdapter.setEditMode(false)
            for (index in 0 until vinListAdapter.itemCount) {
                // findViewHolderForAdapterPosition gives null for rows not currently laid out, so
                // the safe cast plus continue skips them.
                val viewHolder = recyclerview.findViewHolderForAdapterPosition(index) as? AccidentVehicleListAdapter.ViewHolder
                viewHolder ?: continue
                viewHolder.selectCheckBox.apply {
                    isChecked = false
                    visibility = View.GONE
                }
                viewHolder.swipeLayout.isSwipeEnabled = true
            }
            vinListAdapter.notifyDataSetChanged()
        }
        override fun onHide() {
            // Pull-to-refresh is off while selecting, and the selection set is cleared so ids from
            // an earlier selection are not deleted.
            swiperefresh.isEnabled = false
            vinListAdapter.setAllowSelectAll(true)
            vinListAdapter.getSelectedPositions().clear()
            vinListAdapter.setEditMode(true)
            for (position in 0 until vinListAdapter.itemCount) {
                val viewHolder = recyclerview.findViewHolderForAdapterPosition(position) as? AccidentVehicleListAdapter.ViewHolder
                viewHolder ?: continue
                viewHolder.selectCheckBox.apply {
                    isChecked = false
                    show()
                }
                viewHolder.swipeLayout.isSwipeEnabled = false
            }
            vinListAdapter.notifyDataSetChanged()
        }
        // With enabled true, adds every position that is neither disabled nor already selected;
        // for 5 rows with position 2 disabled, the selection becomes 0, 1, 3 and 4. With false,
        // all selections are cleared.
        override fun onEnabledChanged(enabled: Boolean) {
            val selectedPositions = vinListAdapter.getSelectedPositions()
            val disabledPositions = vinListAdapter.getDisabledPositions()
            val count = vinListAdapter.itemCount
            if (enabled) {
                for (position in 0 until count) {
                    if (disabledPositions.contains(position).not() && selectedPositions.contains(position).not()) {
                        selectedPositions.add(position)
                    }
                }
            } else {
                selectedPositions.clear()
            }
            vinListAdapter.notifyDataSetChanged()
        }
        override fun onReady() {
            // 确认删除所选订单
            val selectedPositions = vinListAdapter.getSelectedPositions()
            // An empty selection only shows a toast and sends no request.
            if (selectedPositions.size == 0) {
                showToast("您未选择任何数据")
            } else {
                // Maps each selected adapter position to its orderId in listData, in selection
                // order. For example, positions [0, 2] with ids a and c are sent as the single
                // string "a,c".
                val ids = ArrayList<String>()
                for (index in 0 until selectedPositions.size) {
                    val order = listData.get(selectedPositions[index])
                    ids.add(order.orderId)
                }
                deleteOrders(ids.joinToString(","))
            }
        }
    }

    /**
     * When this page becomes visible, the host is pointed at this fragment's listener. The action
     * bar is reset if no rows are loaded; otherwise edit mode is cancelled. Before onViewCreated,
     * activity is null, so nothing happens.
     */
    override fun setUserVisibleHint(visible: Boolean) {
        super.setUserVisibleHint(visible)
        if (visible) {
            if (activity != null) {
                activity?.setSelectionListener(viewStateListener)
                if (listData.size == 0) {
                    activity?.resetActionBar()
                } else {
                    activity?.cancelEdit()
                }
            }
        }
    }

    /**
     * page is the 1-based page most recently requested. hasMore turns false once a later page
     * returns no rows, which stops scroll-triggered loads.
     */
    private var page: Int = 1
    private var hasMore: Boolean = true
    private var activity: MyOrderActivity? = null

    /**
     * Full reload: with page set to 1, updateList replaces the rows rather than appending to them.
     */
    override fun onFirstShow() {
        hasMore = true
        page = 1
        loadOrders()
    }

    /**
     * Holds every loaded row; the adapter only ever receives copies of this list, so both must be
     * updated together to keep positions aligned.
     */
    var listData: ArrayList<AccidentVehicleOrderListInfo.ListsInfo> = ArrayList()

    private lateinit var vinListAdapter: AccidentVehicleListAdapter

    override fun createContentView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.fragment_vin_order, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The listener is also registered here because setUserVisibleHint can run before the view
        // exists, while activity is still null.
        activity = getActivity() as MyOrderActivity?
        if (activity != null && userVisibleHint) {
            activity?.setSelectionListener(viewStateListener)
        }
        setupViews()
    }

    private fun setupViews() {
        iv_icon.setImageResource(R.drawable.maintanence_history_empty)
        tv_main.setText(resources.getString(R.string.no_maintanance_query_history))
        rl_no_record.hide()
        reload.onClick {
            loadOrders()
        }
        swiperefresh.setColorSchemeResources(R.color.orange)
        swiperefresh.setOnRefreshListener { onFirstShow() }
        // 添加滑动事件
        recyclerview.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // No paging happens while select-all is allowed, which is the case during edit
                // mode.
                if (vinListAdapter.getAllowSelectAll()) return
                val lm = recyclerview.layoutManager as LinearLayoutManager
                val totalItemCount = lm.itemCount
                val lastVisibleItem = lm.findLastVisibleItemPosition()
                // Loads the next page only when scrolling has stopped on the last row, more data
                // is expected, and no refresh is running.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem == totalItemCount - 1//到达底部
                        && hasMore == true && swiperefresh.isRefreshing == false)//正在刷新为假
                {
                    ++page
                    loadOrders()
                }
            }
        })
        // The adapter needs a non-null host; setupViews runs only after activity has been assigned
        // in onViewCreated.
        vinListAdapter = AccidentVehicleListAdapter(this.activity!!, listData)

        // Swipe deletion of a single row reuses deleteOrders with one id.
        vinListAdapter.setOnDeleteListener(object : AccidentVehicleListAdapter.OnDeleteListener {
            override fun onDelete(orderId: String) {
                deleteOrders(orderId)
            }
        })
        vinListAdapter.setSelectionCallback(this)
        vinListAdapter.setSwipeEnabled(true)

        val manager = LinearLayoutManager(this.activity)
        recyclerview.layoutManager = manager
        recyclerview.adapter = vinListAdapter
    }

    fun loadOrders() {
        // Shows the loading hint and blocks pull-to-refresh until updateList or onFailed enables
        // it again.
        net_hint.showLoading()
        swiperefresh.isEnabled = false
        HttpHelper.newRequest(this)
                .param("page", page.toString())
                .params(ApiClient.buildParams(ApiClient.TYPE_APP))
                .path("accident/order_list")
                .execute(object : HttpHelper.ResultCallback<JsonObjectInfo<AccidentVehicleOrderListInfo>>() {
                    override fun onSuccess(response: JsonObjectInfo<AccidentVehicleOrderListInfo>?) {
                        net_hint.hide()
                        // A response that HttpHelper.isSuccess rejects is routed through onFailed
                        // with its msg.
                        val status = HttpHelper.isSuccess(response)
                        if (status.not()) {
                            onFailed(response?.msg)
                            return
                        }
                        updateList(response?.data?.lists as? ArrayList<AccidentVehicleOrderListInfo.ListsInfo>?)

                    }

                    override fun onFailed(msg: String?) {
                        // Failures that arrive after the host is gone or finishing are ignored.
                        if (activity == null) return
                        if (activity?.isFinishing == true) return
                        if (swiperefresh != null) {
                            swiperefresh.isRefreshing = false
                            swiperefresh.isEnabled = true
                            rl_no_record.hide()
                            // If rows are already shown, page is rolled back so the same page is
                            // requested on the next scroll, and a toast is shown. If none are
                            // shown, the bad-network view appears, whose reload button calls
                            // loadOrders.
                            if (listData.size > 0) {
                                if (page > 1) page--
                                net_hint.hide()
                                showToast("网络开小差了，请检查网络！")
                            } else {
                                net_hint.showBadNetView()
                            }
                        }
                    }
                })

    }

    /**
     * Merges one page of results: page 1 replaces listData and clears disabled positions, while
     * later pages append. A null list leaves the rows unchanged.
     */
    private fun updateList(list: ArrayList<AccidentVehicleOrderListInfo.ListsInfo>?) {
        swiperefresh.isRefreshing = false
        swiperefresh.isEnabled = true
        if (list != null) {
            if (list.size > 0) {
                if (page == 1) {
                    listData.clear()
                    vinListAdapter.clearDisabledPositions()
                }
                listData.addAll(list)
                // The adapter gets a fresh copy each time; for example, 10 loaded rows plus a page
                // of 10 gives the adapter 20.
                vinListAdapter.replaceData(ArrayList(listData))
                vinListAdapter.notifyDataSetChanged()
            } else if (page == 1) {
                listData.clear()
                vinListAdapter.clearDisabledPositions()
                vinListAdapter.replaceData(ArrayList(listData))
                vinListAdapter.notifyDataSetChanged()
            } else if (list.size <= 0 && listData.size > 0) {
                hasMore = false//没有更多数据
                showToast("没有更多数据了")
            }
        }

        // With no rows, the no-record view is shown and the action bar is reset; otherwise the
        // host leaves edit mode.
        if (listData.size == 0) {
            rl_no_record.show()
            activity?.resetActionBar()
            return
        }
        if (listData.size > 0) {
            rl_no_record.hide()
            activity?.exitEditMode()
        }

    }

    /**
     * orders is one id or several ids joined by commas, as built in onReady.
     */
    private fun deleteOrders(orders: String) {
        net_hint.showLoading()
        HttpHelper.newRequest(this)
                .param("orders", orders)
                .params(ApiClient.buildParams(ApiClient.TYPE_APP))
                .path("accident/delete")
                .execute(object : HttpHelper.ResultCallback<JsonObject>() {
                    override fun onSuccess(response: JsonObject?) {
                        net_hint.hide()
                        if (BaseModel(response.toString()).status.not()) {
                            showToast("删除失败")
                        } else {
                            // Splitting "a,c" gives [a, c]. Each id removes its first matching row
                            // from both the adapter and listData, and break stops the scan before
                            // it reads past the shortened list.
                            val indexs = orders.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                            for (index in indexs) {
                                var listsInfo: AccidentVehicleOrderListInfo.ListsInfo
                                val size = listData.size
                                for (i in 0 until size) {
                                    listsInfo = listData[i]
                                    if (listsInfo.orderId.equals(index)) {
                                        vinListAdapter.onItemRemoved(i)
                                        listData.removeAt(i)
                                        break
                                    }
                                }
                            }
                            // After the local removal, the host leaves edit mode and onFirstShow
                            // reloads the list from page 1.
                            activity?.cancelEdit()
                            // 刷新列表
                            onFirstShow()
                        }
                    }

                    override fun onFailed(msg: String?) {
                        // On failure, only the loading hint is hidden and a toast is shown;
                        // listData is left as it was.
                        super.onFailed(msg)
                        net_hint.hide()
                        showToast("删除失败")
                    }
                })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        // Passes the host to LifecycleScopes.cancelActivity before the fragment itself is
        // destroyed.
        activity?.let { LifecycleScopes.cancelActivity(it) }
        super.onDestroy()
    }

    /**
     * The adapter calls this through setSelectionCallback; it forwards the select-all state to the
     * host.
     */
    override fun onToggled(isSelected: Boolean) {
        activity?.setAllSelected(isSelected)
    }
}
