/*
 * Shows a paged list of orders loaded from the "car_info/order_list" path, with pull-to-refresh,
 * load-more on scroll and deletion through "car_info/delete". Loaded rows go from loadOrders
 * through refreshOrderList into orderList, and the adapter is notified after each change. The host
 * MyOrderActivity drives batch selection through batchListener: onHide enters edit mode,
 * onEnabledChanged selects or clears every row, and onReady deletes the selected rows. Scroll
 * paging, refresh and the failure path share page and hasMore. listAdapter is lateinit and set
 * only in setUpViews, so list callbacks need onViewCreated to have run first.
 */
package com.ralrevel.toc.module.carinfo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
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

class CarInfoOrderListFragment : BaseFragment(), ToggleListener {

    /**
     * The adapter is built from this list, and onReady indexes it by selected adapter position, so
     * its order must match the rows on screen.
     */
    var orderList = ArrayList<AccidentVehicleOrderListInfo.ListsInfo>()

    private lateinit var listAdapter: CarInfoListAdapter
    private var activity: MyOrderActivity? = null

    /**
     * One-based. It goes up before a scroll load, back to 1 on refresh, and down again when a
     * later page fails.
     */
    private var page = 1
    /**
     * Only an empty later page sets this to false, and onFirstShow sets it back to true.
     */
    private var hasMore = true;

    private val batchListener: ViewStateListener = object : ViewStateListener {

        // Enters batch mode. It turns off pull-to-refresh, sets selectAll (which also stops scroll
        // paging), clears the selection and changes bound holders directly so visible rows switch
        // at once.
        override fun onHide() {
            swiperefresh.isEnabled = false
            listAdapter.selectAll = true
            listAdapter.selectedPositions.clear()
            listAdapter.setEditMode(true)

            val count = listAdapter.itemCount

            // Only rows with an attached holder are touched, because
            // findViewHolderForAdapterPosition returns null for rows off screen.
            for (position in 0 until count) {
                val holder = recyclerview.findViewHolderForAdapterPosition(position) as CarInfoListAdapter.ViewHolder?
                if (holder != null) {
                    holder.checkBox.isChecked = false
                    holder.checkBox.show()
                    holder.swipeLayout.isSwipeEnabled = false
                }
            }

            listAdapter.notifyDataSetChanged()

        }

        // Undoes onHide, but unlike onHide it leaves selectedPositions as it is.
        override fun onRelease() {
            swiperefresh.isEnabled = true
            listAdapter.selectAll = false
            listAdapter.setEditMode(false)

            val count = listAdapter.itemCount

            for (position in 0 until count) {
                val holder = recyclerview.findViewHolderForAdapterPosition(position) as CarInfoListAdapter.ViewHolder?
                if (holder != null) {
                    holder.checkBox.isChecked = false
                    holder.checkBox.visibility = View.GONE
                    holder.swipeLayout.isSwipeEnabled =true
                }
            }

            listAdapter.notifyDataSetChanged()
        }

        // Selecting all adds each position that is neither disabled nor already selected, so
        // nothing is added twice. For example, five rows with row 2 disabled and row 0 already
        // selected adds 1, 3 and 4. Deselecting clears everything.
        override fun onEnabledChanged(newEnabled: Boolean) {
            val selectedPositions = listAdapter.selectedPositions
            val disabledPositions = listAdapter.disabledPositions
            val itemCount = listAdapter.itemCount

            if (newEnabled) {
                for (i in 0 until itemCount) {
                    if (!disabledPositions.contains(i) && !selectedPositions.contains(i)) {
                        selectedPositions.add(i)
                    }
                }
            } else {
                selectedPositions.clear()
            }
            listAdapter.notifyDataSetChanged()
        }

        // Maps each selected position to its orderId and joins the ids with commas into one delete
        // request, so ids "a" and "b" become "a,b". The size check matters because reduce throws
        // on an empty list.
        override fun onReady() {
            val selectedPositions = listAdapter.selectedPositions
            if (selectedPositions.size == 0) {
                showToast("您未选择任何数据")
                return
            }

            val orderIds = ArrayList<String>()
            for (i in selectedPositions.indices) {
                orderIds.add(orderList[selectedPositions[i]].orderId)
            }

            val orders = orderIds.reduce { acc, s -> "$acc,$s" }
            removeOrders(orders)

        }
    }

    /**
     * Returns null when no inflater is given.
     */
    override fun createContentView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.fragment_vin_order, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The cast throws if the host is not a MyOrderActivity; setUpViews later requires it
        // non-null.
        activity = getActivity() as MyOrderActivity?

        if (activity != null && userVisibleHint) {
            // The listener is registered here only if the page is already visible;
            // setUserVisibleHint handles the page becoming visible later.
            activity?.setSelectionListener(batchListener)
        }
        setUpViews()
    }


    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        // When the page becomes visible, it takes over the host's selection events. The action bar
        // is reset if the list is empty, and editing is cancelled otherwise.
        if (isVisibleToUser && activity != null) {
            activity?.setSelectionListener(batchListener)
            if (orderList.size == 0) {
                activity?.resetActionBar()
            } else {
                activity?.cancelEdit()
            }
        }
    }

    /**
     * Starts again from page 1. Pull-to-refresh and a successful delete both come through here.
     */
    override fun onFirstShow() {
        hasMore = true
        page = 1
        loadOrders()
    }

    private fun setUpViews() {
        iv_icon.setImageResource(R.drawable.maintanence_history_empty)
        tv_main.text = resources.getString(R.string.no_maintanance_query_history)

        rl_no_record.hide()

        // 点击重新加载
        reload.onClick {
            loadOrders()
        }

        swiperefresh.setColorSchemeResources(R.color.orange)
        swiperefresh.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                onFirstShow()
            }

        })

        // Loads the next page when scrolling stops on the last row, except in batch mode or during
        // a refresh. totalItemCount is the last index: with 20 rows, the last visible position
        // must be 19.
        recyclerview.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (listAdapter.selectAll) {
                    return
                }
                val recycleView = recyclerview
                val manager = recycleView.layoutManager as LinearLayoutManager
                val lastVisibleItemPosition = manager.findLastVisibleItemPosition()
                val totalItemCount = manager.itemCount - 1
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItemPosition == totalItemCount && hasMore) {//停止滚动、最后一项可见且还有更多数据时加载下一页
                    if (!swiperefresh.isRefreshing) {
                        page++
                        loadOrders()
                    }
                }
            }
        })
        // Throws if the host activity was not set in onViewCreated.
        listAdapter = CarInfoListAdapter(activity!!, orderList)

        // A single-row delete passes one id, which goes through the same request as a batch
        // delete.
        listAdapter.setDeleteListener(object : CarInfoListAdapter.CarDataSource {
            override fun onDeleteOrder(order: String) {
                removeOrders(order)
            }

        })

        // The adapter reports its select-all toggle back through onToggled.
        listAdapter.setCallback(this)
        listAdapter.setSwipeEnabled4(true)

        recyclerview.layoutManager = LinearLayoutManager(activity)
        recyclerview.adapter = listAdapter

    }

    /**
     * Sends the comma-joined ids. On success each matching row is removed, then edit mode ends and
     * the list reloads from page 1.
     */
    private fun removeOrders(orders: String) {
        net_hint.showLoading()

        val params =HashMap<String, String>()

        params["orders"] = orders
        HttpHelper.newRequest(this)
                .param("orders", orders)
                .params(ApiClient.buildParams(ApiClient.TYPE_APP))
                .path("car_info/delete")
                .execute(object : HttpHelper.ResultCallback<JsonObject>() {
                    override fun onSuccess(response: JsonObject?) {
                        net_hint.hide()
                        val info = BaseModel(response.toString())
                        if (info.status) {
                            // dropLastWhile removes empty trailing tokens. For each id only the
                            // first matching row is removed, and the loop breaks right after
                            // removeAt, so shifted indices are never read. The adapter is told
                            // about the removal before the row leaves orderList.
                            orders.split(",".toRegex()).dropLastWhile { it.isEmpty() }.forEach {
                                val count = orderList.size
                                for (index in 0 until count) {
                                    val listsInfo = orderList[index]
                                    if (listsInfo.orderId == it) {
                                        listAdapter.onItemRemoved(index)
                                        orderList.removeAt(index)
                                        break
                                    }
                                }
                            }
                            activity?.cancelEdit()
                            onFirstShow()

                        } else {
                            showToast("删除失败")
                        }
                    }

                    override fun onFailed(error: String?) {
                        super.onFailed(error)
                        net_hint.hide()
                        showToast("删除失败")
                    }

                })
    }

    private fun loadOrders() {
        net_hint.showLoading()

        // Pull-to-refresh stays off while loading; refreshOrderList or onFailed turns it back on.
        swiperefresh.isEnabled = false

        HttpHelper
                .newRequest(this)
                .param("page", page.toString())
                .params(ApiClient.buildParams(ApiClient.TYPE_APP))
                .path("car_info/order_list")
                .execute(object : HttpHelper.ResultCallback<JsonObjectInfo<AccidentVehicleOrderListInfo>>() {
                    override fun onSuccess(response: JsonObjectInfo<AccidentVehicleOrderListInfo>?) {
                        response.let {
                            net_hint.hide()
                            // A response that is not a success goes through onFailed with the
                            // server message, so it gets the same rollback and error view as a
                            // network failure.
                            val orders = if (HttpHelper.isSuccess(it)) {
                                it?.data?.lists
                            } else {
                                onFailed(it?.msg)
                                return
                            }

                            // The safe cast gives null if lists is not an ArrayList.
                            // refreshOrderList then changes no rows and only updates the empty
                            // view.
                            refreshOrderList(orders as? ArrayList<AccidentVehicleOrderListInfo.ListsInfo>)
                        }
                    }

                    override fun onFailed(error: String?) {
                        // Returns early if the fragment has no activity, the activity is
                        // finishing, or the view is gone and swiperefresh is null.
                        if (this@CarInfoOrderListFragment.activity == null || activity!!.isFinishing || swiperefresh == null) {
                            return
                        }
                        swiperefresh.isRefreshing = false
                        swiperefresh.isEnabled = true

                        rl_no_record.hide()

                        // With rows already shown, a failed later page steps page back, so the
                        // next scroll asks for the same page again. For example, if page 3 fails,
                        // page becomes 2 and the next scroll requests 3. With no rows, the
                        // bad-network view is shown, and reload retries the current page.
                        if (orderList.size > 0) {
                            if (page > 1) page--
                            net_hint.hide()
                            showToast("网络开小差了，请检查网络！")
                        } else {
                            net_hint.showBadNetView()
                        }
                    }
                })
    }

    /**
     * Page 1 replaces the rows and clears disabled positions; later non-empty pages are appended.
     */
    private fun refreshOrderList(serverList: ArrayList<AccidentVehicleOrderListInfo.ListsInfo>?) {

        swiperefresh.isRefreshing = false
        swiperefresh.isEnabled = true

        if (serverList != null) {
            if (serverList.size > 0) {
                if (page == 1) {
                    orderList.clear()

                    listAdapter.clearDisabledPositions()
                }
                orderList.addAll(serverList)

                listAdapter.notifyDataSetChanged()

            } else if (page == 1) {
                // An empty first page clears the list, leaves hasMore unchanged and falls through
                // to the no-record view.
                orderList.clear()
                listAdapter.clearDisabledPositions()
                listAdapter.notifyDataSetChanged()
            } else {
                // An empty later page after rows already exist ends paging.
                if (serverList.size <= 0 && orderList.size > 0) {
                    hasMore = false
                    showToast("没有更多数据了")
                }
            }
        }

        // An empty list shows the no-record view and resets the host action bar; otherwise the
        // host leaves edit mode.
        if (orderList.size == 0) {
            rl_no_record.show()
            activity?.resetActionBar()
        } else if (orderList.size > 0) {
            rl_no_record.hide()
            activity?.exitEditMode()
        }
    }

    /**
     * Passes the adapter's select-all toggle on to the host activity.
     */
    override fun onToggled(checked: Boolean) {
        activity?.setAllSelected(checked)
    }

    override fun onDestroy() {


        // Cancels work tied to the host activity through LifecycleScopes before the fragment
        // itself is destroyed.
        activity?.let {
            LifecycleScopes.cancelActivity(it)
        }
        super.onDestroy()
    }
}
