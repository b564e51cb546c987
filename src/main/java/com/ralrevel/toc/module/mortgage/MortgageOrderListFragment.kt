/*
 * Shows a paged list of mortgage orders loaded from "car_mortgage/order_list", with
 * pull-to-refresh, load-more when scrolling ends at the last row, and deletion through
 * "car_mortgage/delete". Deletion works on one swiped row or on several rows picked in edit mode.
 * The fragment holds the orders list and the paging state, page and hasMore, which loadOrders
 * sends and refreshOrderList or onFailed update. The hosting MyOrderActivity drives edit mode
 * through selectionCallback, which is registered whenever this fragment becomes visible. The
 * fragment in turn calls resetActionBar, exitEditMode or cancelEdit on the activity as the list
 * empties or fills.
 */
package com.ralrevel.toc.module.mortgage

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.privetor.activity.MyOrderActivity
import com.privetor.activity.R
import com.privetor.api.ApiClient
import com.privetor.component.NetHintView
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
import org.jetbrains.anko.sdk25.coroutines.onClick

class MortgageOrderListFragment : BaseFragment(), ToggleListener {

    private var activity: MyOrderActivity? = null
    /**
     * Rows shown by the adapter; the positions in the adapter's selectedPositions and
     * disabledPositions are indices into this list.
     */
    var orders = arrayListOf<AccidentVehicleOrderListInfo.ListsInfo>()

    /**
     * One-based. It is incremented before a load-more request and stepped back when that request
     * fails while rows are already shown.
     */
    private var page = 1//页码

    /**
     * Set to false only when a later page comes back empty; onFirstShow sets it back to true.
     */
    private var hasMore = true
    private lateinit var vinListAdapter: MortgageListAdapter


    private val selectionCallback: ViewStateListener = object : ViewStateListener {
        override fun onReady() {
            val deleteItems = vinListAdapter.selectedPositions
            if (deleteItems.size == 0) {
                showToast("您未选择任何数据")
                return
            }
            val deleteOrders: ArrayList<String> = arrayListOf()
            // Turns the selected positions into a comma-joined id string: positions [0, 2] with
            // ids "a" and "c" give "a,c". reduce needs a non-empty list, which the size check
            // above guarantees.
            for (i in 0 until deleteItems.size) {
                deleteOrders.add(orders[deleteItems[i]].orderId)
            }
            val deleteOrderStr = deleteOrders.reduce { acc, orderId -> "$acc,$orderId" }
            deleteOrders(deleteOrderStr)
        }

        // When enabled, every position that is not disabled is added once; otherwise the selection
        // is cleared. With 4 rows and disabled {1}, the selection becomes {0, 2, 3}.
        override fun onEnabledChanged(enabled: Boolean) {
            val selectedItems = vinListAdapter.selectedPositions
            val disabledItems = vinListAdapter.disabledPositions
            val itemCount = vinListAdapter.itemCount
            //只能选中未处于禁用状态的
            if (enabled) {
                for (i in 0 until itemCount) {
                    if (!disabledItems.contains(i)) {
                        if (!selectedItems.contains(i)) {
                            selectedItems.add(i)
                        }
                    }
                }
            } else selectedItems.clear()
            vinListAdapter.notifyDataSetChanged()
        }

        // Enters edit mode. Pull-to-refresh is turned off here, and because the scroll listener
        // requires it to be enabled, paging stops as well while rows are being picked.
        override fun onHide() {
            requireView().findViewById<SwipeRefreshLayout>(R.id.swiperefresh).isEnabled = false
            vinListAdapter.setEditMode(true)
            vinListAdapter.selectedPositions.clear()
            vinListAdapter.selectAll = true
            for (i in 0 until vinListAdapter.itemCount) {
                // The cast is nullable because rows that are not on screen have no view holder;
                // those rows are updated by notifyDataSetChanged below.
                val holder = requireView().findViewById<RecyclerView>(R.id.recyclerview).findViewHolderForAdapterPosition(i) as MortgageListAdapter.ViewHolder?
                holder?.run {
                    this.selectBox.isChecked = false
                    this.selectBox.show()
                    this.swipeLayout.isSwipeEnabled = false
                }
            }
            vinListAdapter.notifyDataSetChanged()
        }

        // Reverses onHide: it restores pull-to-refresh and swiping, and hides the checkboxes on
        // the rows that are on screen.
        override fun onRelease() {
            requireView().findViewById<SwipeRefreshLayout>(R.id.swiperefresh).isEnabled = true
            vinListAdapter.setEditMode(false)
            vinListAdapter.selectAll = false
            for (i in 0 until vinListAdapter.itemCount) {
                val holder = requireView().findViewById<RecyclerView>(R.id.recyclerview).findViewHolderForAdapterPosition(i) as MortgageListAdapter.ViewHolder?
                holder?.run {
                    this.selectBox.isChecked = false
                    this.selectBox.visibility = View.GONE
                    this.swipeLayout.isSwipeEnabled = true
                }
            }
            vinListAdapter.notifyDataSetChanged()
        }

    }

    override fun createContentView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.fragment_vin_order, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activity = getActivity() as MyOrderActivity?
        if (userVisibleHint) {
            activity?.setSelectionListener(selectionCallback)
        }
        initOrderViews()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            activity?.run {
                setSelectionListener(selectionCallback)
                // With no orders, the activity's action bar is reset; otherwise any edit in
                // progress is cancelled.
                if (orders.size == 0)
                    resetActionBar()
                else cancelEdit()
            }
        }
    }

    /**
     * Restarts paging from the first page. It is also reused by pull-to-refresh and after a
     * successful delete.
     */
    override fun onFirstShow() {
        hasMore = true
        page = 1
        loadOrders()
    }

    override fun onDestroy() {
        activity?.run {
            LifecycleScopes.cancelActivity(this)
        }
        super.onDestroy()
    }


    /**
     * 点击全选按钮的处理
     */
    override fun onToggled(selected: Boolean) {
        // Forwards the adapter's select-all toggle to the activity, which owns the select-all
        // state.
        activity?.setAllSelected(selected)
    }


    private fun initOrderViews() {
        requireView().findViewById<ImageView>(R.id.iv_icon).setImageResource(R.drawable.maintanence_history_empty)
        requireView().findViewById<TextView>(R.id.tv_main).text = resources.getString(R.string.no_maintanance_query_history)
        requireView().findViewById<RelativeLayout>(R.id.rl_no_record).hide()
        requireView().findViewById<TextView>(R.id.reload).onClick {
            loadOrders()
        }
        requireView().findViewById<SwipeRefreshLayout>(R.id.swiperefresh).setColorSchemeResources(R.color.orange)
        requireView().findViewById<SwipeRefreshLayout>(R.id.swiperefresh).setOnRefreshListener {
            onFirstShow()
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerview).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Load-more is skipped while in edit mode, the mode in which selectAll is true.
                if (vinListAdapter.selectAll)  //当滑动删除模式不处理
                    return
                val layoutManager = requireView().findViewById<RecyclerView>(R.id.recyclerview).layoutManager as LinearLayoutManager
                val itemCount = layoutManager.itemCount
                val lastVisiblePosition = layoutManager.findLastVisibleItemPosition()
                // Fires only when scrolling stops with the last row visible. With 20 rows and last
                // visible position 19, page goes from 1 to 2.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisiblePosition == itemCount - 1) {
                    if (!hasMore)
                        return
                    val swipeRefresh = requireView().findViewById<SwipeRefreshLayout>(R.id.swiperefresh)
                    // loadOrders disables the refresh layout until its response arrives, so this
                    // check keeps a second page request from starting while one is still running.
                    if (swipeRefresh.isEnabled && !swipeRefresh.isRefreshing) {
                        page++
                        loadOrders()
                    }
                }
            }
        })

        // Requires activity to be assigned first, so initOrderViews must run after the assignment in
        // onViewCreated.
        vinListAdapter = MortgageListAdapter(this.activity!!, orders)
        // A swipe delete sends a single id, which needs no joining.
        vinListAdapter.setDeleteCallback(object : MortgageListAdapter.OrderDeleteCallback {
            override fun onDelete(orderId: String) {
                deleteOrders(orderId)
            }
        })
        vinListAdapter.setToggleListener(this)
        vinListAdapter.swipeAllowed = true
        val layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.recyclerview).setLayoutManager(layoutManager)
        requireView().findViewById<RecyclerView>(R.id.recyclerview).adapter = vinListAdapter


    }


    fun loadOrders() {
        requireView().findViewById<NetHintView>(R.id.net_hint).showLoading()
        val swipeRefreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.swiperefresh)
        // Re-enabled by refreshOrderList or onFailed once the request ends.
        swipeRefreshLayout.isEnabled = false
        HttpHelper.newRequest(this)
                .addParam("page", page.toString())
                .setParams(ApiClient.buildParams(ApiClient.TYPE_APP))
                .setUrl("car_mortgage/order_list")
                .get(object : HttpHelper.ResultCallback<JsonObjectInfo<AccidentVehicleOrderListInfo>>() {
                    override fun onSuccess(result: JsonObjectInfo<AccidentVehicleOrderListInfo>?) {
                        handleResult(result)
                    }

                    private fun handleResult(info: JsonObjectInfo<AccidentVehicleOrderListInfo>?) {
                        // The view can already be gone when the response arrives, hence the safe
                        // calls here and the return below.
                        view?.findViewById<NetHintView>(R.id.net_hint).hide()
                        val successful = HttpHelper.isSuccess(info)
                        if (!successful) {
                            onFailed(info?.msg)
                            return
                        }

                        if (view == null) return
                        // If lists is not an ArrayList, the cast gives null, which
                        // refreshOrderList treats as no data.
                        refreshOrderList(info?.data?.lists as? ArrayList<AccidentVehicleOrderListInfo.ListsInfo>)


                    }


                    override fun onFailed(msg: String?) {
                        // Nothing is touched once the activity is finishing or the view no longer
                        // exists.
                        if (activity == null || activity!!.isFinishing || view?.findViewById<SwipeRefreshLayout>(R.id.swiperefresh) == null) {
                            return
                        }
                        requireView().findViewById<SwipeRefreshLayout>(R.id.swiperefresh).isRefreshing = false
                        requireView().findViewById<SwipeRefreshLayout>(R.id.swiperefresh).isEnabled = true
                        requireView().findViewById<RelativeLayout>(R.id.rl_no_record).hide()
                        // Existing rows are kept. Stepping page back lets the next scroll retry
                        // the same page: if page 3 fails it returns to 2, and the next scroll asks
                        // for 3 again.
                        if (orders.size > 0) {
                            if (page > 1) page--
                            requireView().findViewById<NetHintView>(R.id.net_hint).hide()
                            showToast("网络开小差了，请检查网络！")
                        } else {
                            requireView().findViewById<NetHintView>(R.id.net_hint).showBadNetView()
                        }
                    }
                })
    }

    /**
     * On page 1 the list is replaced, and on later pages rows are appended. Disabled positions are
     * recomputed over the whole list after each change.
     */
    private  fun refreshOrderList(list: ArrayList<AccidentVehicleOrderListInfo.ListsInfo>?) {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swiperefresh).isRefreshing = false
        requireView().findViewById<SwipeRefreshLayout>(R.id.swiperefresh).isEnabled = true

        if (list != null) {
            if (list.size > 0) {
                if (page == 1) {
                    orders.clear()
                    vinListAdapter.clearDisabledPositions()
                }
                orders.addAll(list)
                vinListAdapter.computeDisabledPositions(orders)
                vinListAdapter.notifyDataSetChanged()
            } else if (page == 1) {
                orders.clear()
                vinListAdapter.clearDisabledPositions()
                vinListAdapter.notifyDataSetChanged()
            } else if (list.size <= 0 && orders.size > 0) {
                hasMore = false
                showToast("没有更多数据了")
            }
        }
        // A null list leaves orders unchanged, but the empty view and the action bar still follow
        // the current row count.
        if (orders.size == 0) {
            requireView().findViewById<RelativeLayout>(R.id.rl_no_record).show()
            activity?.resetActionBar()
        } else if (orders.size > 0) {
            requireView().findViewById<RelativeLayout>(R.id.rl_no_record).hide()
            activity?.exitEditMode()
        }
    }

    /**
     * strOrders holds one order id or several comma-joined ones.
     */
    private fun deleteOrders(strOrders: String) {
        requireView().findViewById<NetHintView>(R.id.net_hint).showLoading()
        val params = HashMap<String, String>()
        params.put("orders", strOrders)
        HttpHelper.newRequest(this)
                .addParam("orders", strOrders)
                .setParams(ApiClient.buildParams(ApiClient.TYPE_APP))
                .setUrl("car_mortgage/delete")
                .post(object : HttpHelper.ResultCallback<JsonObject>() {
                    override fun onSuccess(result: JsonObject?) {
                        handleDeleteResult(result)
                    }


                    private fun handleDeleteResult(jsonObject: JsonObject?) {
                        view?.findViewById<NetHintView>(R.id.net_hint).hide()
                        if (BaseModel(jsonObject.toString()).status) {
                            // Trailing empty strings are dropped, so a trailing comma produces no
                            // empty id.
                            val existOrders = strOrders.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                            for (i in existOrders.indices) {
                                val deleteOrderId = existOrders[i]
                                val itemCount = orders.size
                                // For each id only the first matching row is removed. The break
                                // stops the loop before the shortened list can be read past its
                                // end.
                                for (ii in 0 until itemCount) {
                                    val item = orders[ii]
                                    if (item.orderId == deleteOrderId) {
                                        vinListAdapter.onItemRemoved(ii)
                                        orders.removeAt(ii)
                                        break
                                    }
                                }
                            }
                            activity?.run {
                                cancelEdit()
                            }
                            // The list is reloaded from page 1 after a delete, but only if the
                            // view still exists.
                            if (view != null) onFirstShow()
                        } else {
                            showToast("删除失败")
                        }

                    }

                    // Any request failure shows the same message as a rejected delete, and the
                    // rows stay as they were.
                    override fun onFailed(msg: String?) {
                        super.onFailed(msg)
                        view?.findViewById<NetHintView>(R.id.net_hint).hide()
                        showToast("删除失败")
                    }
                })
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }
}
