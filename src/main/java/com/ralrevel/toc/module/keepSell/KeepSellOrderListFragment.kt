/*
 * Shows a server-backed, paged list of keep-sell orders and lets the user delete orders one at a
 * time through the adapter's callback or in batches through an edit mode. The edit mode is driven
 * by the host MyOrderActivity calling this fragment's ViewStateListener. The fragment registers
 * that listener when its view is created while visible, or later when it becomes visible.
 * getKeepSellOrderList asks for page loadedPageIndex, merges the result into listData and hands
 * the adapter a copy. Scrolling to the end asks for the next page, and pull-to-refresh or a
 * successful delete starts again from page 1. Both requests are held in one CompositeSubscription,
 * which is cleared when the view is destroyed.
 */
package com.ralrevel.toc.module.keepSell

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.privetor.activity.MyOrderActivity
import com.privetor.activity.R
import com.privetor.component.SelectAllCallback
import com.privetor.api.ApiClient
import com.privetor.data.keepsell.KeepSellOrderListBean
import com.privetor.fragment.BaseFragment
import com.ralrevel.toc.util.gone
import com.ralrevel.toc.util.visible
import com.ralrevel.toc.module.listener.ViewStateListener
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import kotlinx.android.synthetic.main.fragment_vin_order.*
import org.jetbrains.anko.sdk25.coroutines.onClick
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

class KeepSellOrderListFragment : BaseFragment(), SelectAllCallback {
    /**
     * Set in onViewCreated, so it stays null until then and setUserVisibleHint does nothing before
     * it.
     */
    private var activity: MyOrderActivity? = null
    private lateinit var keepSellListAdapter: KeepSellListAdapter
    /**
     * 1-based page of the latest request; raised before a next-page request and lowered again when
     * that page fails, so the next scroll asks for the same page.
     */
    private var loadedPageIndex = 1
    /**
     * Every order loaded so far in page order; adapter positions, and so the selected positions,
     * index straight into it.
     */
    internal var listData = ArrayList<KeepSellOrderListBean>()
    /**
     * Cleared when a later page comes back empty; only initViews sets it again, so paging stays
     * off until a refresh or delete.
     */
    private var isLoad = true
    private val subscriptions = CompositeSubscription()

    /**
     * 删除事件回调
     */
    private val iOrderDeletement = object : ViewStateListener {

        override fun onRelease() {/*完成某页的删除 导致编辑模式复原*/
            swiperefresh.isEnabled = true
            keepSellListAdapter.setDeleteStatus(false)
            keepSellListAdapter.setBatchDeleteEnabled(false)
            // findViewHolderForAdapterPosition returns null for rows not laid out, so only
            // on-screen rows are reset here. notifyDataSetChanged then rebinds the rest from the
            // adapter's delete status.
            for (i in 0 until keepSellListAdapter.itemCount) {
                val tempViewHodler = recyclerview.findViewHolderForAdapterPosition(i) as KeepSellListAdapter.ViewHolder?
                if (tempViewHodler != null) {
                    tempViewHodler.cb.isChecked = false
                    tempViewHodler.cb.visibility = View.GONE
                    tempViewHodler.swipeLayout.isSwipeEnabled = true
                }
            }
            keepSellListAdapter.notifyDataSetChanged()
        }

        override fun onReady() { /*批量删除监听器*/
            //获取所有删除的订单号
            val selectedPositions = keepSellListAdapter.getSelectedPositions()
            var deleteOrder = ""
            val num = selectedPositions.size
            // Marks the first id, so the result has no leading comma, e.g. positions [0, 2] with
            // ids "a" and "c" give "a,c".
            var b = true
            //获取删除订单号
            for (i in 0 until num) {
                deleteOrder = if (b) {
                    b = false
                    deleteOrder + listData[selectedPositions[i]].order_id
                } else {
                    deleteOrder + "," + listData[selectedPositions[i]].order_id
                }
            }
            // With nothing selected the loop above adds nothing and no request is sent.
            if (selectedPositions.size == 0) {
                showToast("您未选择任何数据")
                return
            }
            deleteKeepSellOrder(deleteOrder)
        }

        override fun onHide() { /*进入删除编辑模式*/
            // Refresh is off in edit mode, so a reload cannot change positions while rows are
            // selected; onRelease and the list callbacks turn it back on.
            swiperefresh.isEnabled = false
            keepSellListAdapter.setDeleteStatus(true)
            // Starts each edit session with no rows selected.
            keepSellListAdapter.getSelectedPositions().clear()
            keepSellListAdapter.setBatchDeleteEnabled(true)
            for (i in 0 until keepSellListAdapter.itemCount) {
                val tempViewHodler = recyclerview.findViewHolderForAdapterPosition(i) as KeepSellListAdapter.ViewHolder?
                if (tempViewHodler != null) {
                    tempViewHodler.cb.isChecked = false
                    tempViewHodler.cb.visible()
                    tempViewHodler.swipeLayout.isSwipeEnabled = false
                }
            }
            keepSellListAdapter.notifyDataSetChanged()
        }

        override fun onEnabledChanged(enabled: Boolean) { /*全选删除按钮事件 */
            val selectedPositions = keepSellListAdapter.getSelectedPositions()
            val stopSelectedPositions = keepSellListAdapter.getStopSelectedPositions()
            val itemCount = keepSellListAdapter.itemCount
            // Select-all skips rows in the stop set and rows already chosen, e.g. 4 rows, stop
            // {1}, selected {0} gives {0, 2, 3}; clearing drops every selection.
            if (enabled) {
                for (i in 0 until itemCount) {
                    if (!stopSelectedPositions.contains(i) && !selectedPositions.contains(i)) {
                        selectedPositions.add(i)
                    }
                }
            } else {
                selectedPositions.clear()
            }
            keepSellListAdapter.notifyDataSetChanged()
        }
    }

    override fun createContentView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The !! throws if the framework passes no inflater.
        return inflater!!.inflate(R.layout.fragment_vin_order, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activity = getActivity() as MyOrderActivity?
        if (activity != null && userVisibleHint) {
            activity!!.setSelectionListener(iOrderDeletement)
        }

        initView()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // The page that becomes visible takes over the listener. With no orders the action bar is
        // reset, otherwise any open edit mode is cancelled.
        if (isVisibleToUser) {
            if (activity != null) {
                activity!!.setSelectionListener(iOrderDeletement)
                if (listData.size == 0) {
                    activity!!.resetActionBar()
                } else {
                    activity!!.cancelEdit()
                }
            }
        }
    }

    override fun initViews() {
        // Restarts from page 1 with paging on; used by pull-to-refresh and after a successful
        // delete.
        isLoad = true
        loadedPageIndex = 1
        getKeepSellOrderList()
    }

    override fun onFirstShow() {
    }

    override fun onDestroyView() {
        // Unsubscribes pending requests so their callbacks cannot touch views after they are
        // destroyed.
        subscriptions.clear()
        super.onDestroyView()
    }

    override fun setSelectAll(needSelectAll: Boolean) {
        // Passes the adapter's select-all state to the activity; nothing happens before the
        // activity is set.
        activity?.setAllSelected(needSelectAll)
    }

    private fun initView() {
        iv_icon.setImageResource(R.drawable.maintanence_history_empty)
        tv_main.text = resources.getString(R.string.no_maintanance_query_history)
        rl_no_record.gone()
        // Retries the current page without resetting the page index.
        reload.onClick { getKeepSellOrderList() }

        swiperefresh.setColorSchemeResources(R.color.orange)
        swiperefresh.setOnRefreshListener { initViews() }
        recyclerview.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // No paging while rows are being picked for deletion.
                if (keepSellListAdapter.isDeleteStatus()) {
                    return
                }
                val layoutManager = recyclerview.layoutManager as LinearLayoutManager
                // Index of the last row; the next page loads only when scrolling stops with it
                // visible, e.g. 20 rows need position 19 shown.
                val itemCount = layoutManager.itemCount - 1
                val lastVisibilityItem = layoutManager.findLastVisibleItemPosition()

                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibilityItem == itemCount && isLoad) {
                    // Refresh is disabled while a request runs, so this check stops a second page
                    // request from starting on top of it.
                    if (!swiperefresh.isRefreshing && swiperefresh.isEnabled) {
                        loadedPageIndex++
                        getKeepSellOrderList()
                    }
                }
            }
        })
        // Needs the host to be a MyOrderActivity; the !! throws otherwise.
        keepSellListAdapter = KeepSellListAdapter(activity!!, listData)
        keepSellListAdapter.setDeleteOrder(object : KeepSellListAdapter.DeleteOrder {
            override fun onDeleteOrder(order: String) {
                deleteKeepSellOrder(order)
            }
        })
        keepSellListAdapter.setSelectAllCallback(this)
        keepSellListAdapter.setSwipeEnabled(true)
        val layoutManager = LinearLayoutManager(activity)
        recyclerview.layoutManager = layoutManager
        recyclerview.adapter = keepSellListAdapter
    }

    /**
     * 获取订单列表
     */
    fun getKeepSellOrderList() {
        net_hint.showLoading()
        // Refresh stays off while the request runs and is turned back on in onNext or in onError.
        swiperefresh.isEnabled = false
        val params = HashMap<String, String>()
        params["page"] = loadedPageIndex.toString() + ""
        subscriptions.add(ApiClient.request(false, ApiClient.BASE_URL
                , "api/inception/ensure_sale/ensure_sale_query_authorized/get_order_list", params)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Subscriber<JsonObject>() {
            override fun onNext(jsonObject: JsonObject) {
                net_hint.gone()
                try {
                    val statusString = jsonObject.get("status")
                    // A status that is not true leaves the list and the empty view as they were.
                    // A later page with such a status or a malformed answer is asked for again on
                    // the next scroll.
                    if (!statusString.asBoolean) {
                        swiperefresh.isRefreshing = false
                        swiperefresh.isEnabled = true
                        if (loadedPageIndex > 1) loadedPageIndex--
                        return
                    }
                    // A missing or non-array data field throws and ends in the catch below.
                    val dataString = jsonObject.getAsJsonArray("data")
                    val gson = Gson()
                    val listType = object : TypeToken<ArrayList<KeepSellOrderListBean>>() {}.type
                    val tempList = gson.fromJson<ArrayList<KeepSellOrderListBean>>(dataString.toString(), listType)
                    if (tempList.size > 0) {
                        // Page 1 replaces the list and the adapter's stop set; later pages are
                        // appended.
                        if (loadedPageIndex == 1) {
                            listData.clear()
                            keepSellListAdapter.clearStopSelectedPositions()
                        }
                        listData.addAll(tempList)
                        // The adapter holds listData itself and setData clears its list first, so
                        // it is handed a copy.
                        keepSellListAdapter.setData(ArrayList(listData))
                        keepSellListAdapter.notifyDataSetChanged()
                    } else if (loadedPageIndex == 1) {
                        listData.clear()
                        keepSellListAdapter.clearStopSelectedPositions()
                        keepSellListAdapter.notifyDataSetChanged()
                    } else if (tempList.size <= 0 && listData.size > 0) {
                        isLoad = false
                        showToast("没有更多数据了")
                    }
                    swiperefresh.isRefreshing = false
                    swiperefresh.isEnabled = true
                    // An empty list shows the no-record view and resets the action bar; otherwise
                    // edit mode is left.
                    if (listData.size == 0) {
                        rl_no_record.visible()
                        activity!!.resetActionBar()
                    } else if (listData.size > 0) {
                        rl_no_record.gone()
                        activity!!.exitEditMode()
                    }
                } catch (e: Exception) {
                    swiperefresh.isRefreshing = false
                    swiperefresh.isEnabled = true
                    if (loadedPageIndex > 1) loadedPageIndex--
                }
            }

            override fun onCompleted() {}

            override fun onError(e: Throwable) {
                swiperefresh.isRefreshing = false
                swiperefresh.isEnabled = true
                rl_no_record.gone()
                // Existing rows stay with a toast; with none, the bad-network view replaces them.
                if (listData.size > 0) {
                    if (loadedPageIndex > 1) loadedPageIndex--
                    net_hint.gone()
                    showToast("网络开小差了，请检查网络！")
                } else {
                    net_hint.showBadNetView()
                }
            }
        }))
    }

    /**
     * 删除订单
     */
    private fun deleteKeepSellOrder(orderid: String) {
        net_hint.showLoading()
        val params = HashMap<String, String>()
        params["orders"] = orderid
        subscriptions.add(ApiClient.request(false, ApiClient.BASE_URL
                , "api/inception/ensure_sale/ensure_sale_query_authorized/delete_order", params)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Subscriber<JsonObject>() {
            override fun onNext(jsonObject: JsonObject) {
                net_hint.gone()
                try {
                    // A reply without a true status shows no message and leaves the list
                    // unchanged.
                    if (jsonObject.has("status")) {
                        val statusString = jsonObject.get("status")
                        if (statusString.asBoolean) {
                            showToast("删除成功")
                            // Takes apart the comma list built in onReady or passed by the
                            // adapter; empty pieces at the end are dropped.
                            val orders = orderid.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                            for (order in orders) {
                                val size = listData.size
                                // size is read before the loop, and the break right after removeAt
                                // keeps the index valid.
                                for (i in 0 until size) {
                                    val keepSellOrderListBeanBean = listData[i]
                                    if (keepSellOrderListBeanBean.order_id == order) {
                                        keepSellListAdapter.onItemRemoved(i)
                                        listData.removeAt(i)
                                        break
                                    }
                                }
                            }
                            // After the local removal, edit mode is closed and page 1 is loaded
                            // again from the server.
                            activity!!.cancelEdit()
                            initViews()
                        }
                    }
                } catch (e: Exception) {
                    showToast("删除失败")
                }
            }

            override fun onCompleted() {}

            // The list is left untouched; only the loading view is hidden.
            override fun onError(e: Throwable) {
                net_hint.gone()
                showToast("删除失败")
            }
        }))
    }

}
