/*
 * Shows the user's VIN orders as a paged, swipeable list with pull-to-refresh, loading more pages
 * from the server as the user scrolls to the bottom. Every load posts the current page number, and
 * its answer is merged into orderList, which is the same list the adapter displays.
 * Pull-to-refresh, the refresh event and a finished delete all restart from page 1. An edit mode,
 * driven by the host activity through orderActionListener, lets the user select rows and delete
 * them by sending their IDs joined with commas. onViewCreated must set activity before setUpViews
 * runs, and the event bus registration it makes is undone in onDestroyView.
 */
package com.ralrevel.toc.module.vin

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.Subscriber

import com.privetor.activity.MyOrderActivity
import com.privetor.activity.R
import com.privetor.api.ApiClient
import com.privetor.component.ToggleListener
import com.privetor.event.EventHolder
import com.privetor.fragment.BaseFragment
import com.ralrevel.toc.data.vin.VinOrderBean
import com.ralrevel.toc.module.listener.ViewStateListener
import com.ralrevel.toc.util.LifecycleScopes
import com.ralrevel.toc.util.hide
import com.ralrevel.toc.util.show
import com.google.gson.Gson
import com.google.gson.JsonObject

import kotlinx.android.synthetic.main.fragment_vin_order.*

import org.greenrobot.eventbus.ThreadMode
import org.greenrobot.eventbus.Subscribe
import org.jetbrains.anko.sdk25.coroutines.onClick

/**
 * vin 订单列表
 */
class VinOrderListFragment : BaseFragment(), ToggleListener {
    /**
     * Host activity. It stays null until onViewCreated, so callbacks check it before use.
     */
    private var activity: MyOrderActivity? = null
    /**
     * Built in setUpViews. The scroll listener and orderActionListener throw if they are used
     * before then.
     */
    private lateinit var vinListAdapter: VinListAdapter
    /**
     * This same instance is handed to the adapter, so changing it and then calling
     * notifyDataSetChanged updates the screen.
     */
    var orderList = java.util.ArrayList<VinOrderBean>()
    /**
     * 1-based page number sent to the server. It is raised before a load and stepped back when a
     * later page fails.
     */
    private var page = 1
    /**
     * Cleared once a later page comes back empty while rows exist. onFirstShow sets it again.
     */
    private var hasMore = true
    /**
     * Runs on the main thread. Every event type other than VIN_ORDER_LIST_REFRESH is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refresh(event: EventHolder.EventType) {
        if (event == EventHolder.EventType.VIN_ORDER_LIST_REFRESH) {
            page = 1
            onFirstShow()
        }
    }

    override fun createContentView(inflater: LayoutInflater?, parent: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater!!.inflate(R.layout.fragment_vin_order, parent, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Throws if the host is some other activity type.
        activity = getActivity() as MyOrderActivity?
        if (activity != null && userVisibleHint) {
            activity!!.setSelectionListener(orderActionListener)
        }
        // EventBus throws on a second register call for the same subscriber, so registration is
        // skipped when it already exists.
        if (!org.greenrobot.eventbus.EventBus.getDefault().isRegistered(this)) {
            org.greenrobot.eventbus.EventBus.getDefault().register(this)
        }
        setUpViews()
    }

    /**
     * This can arrive before onViewCreated while activity is still null; nothing happens then, and
     * onViewCreated does the registration instead.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            if (activity != null) {
                activity!!.setSelectionListener(orderActionListener)
                // With no rows there is nothing to edit, so the action bar is reset; otherwise any
                // open edit is cancelled.
                if (orderList.size == 0) {
                    activity!!.resetActionBar()
                } else {
                    activity!!.cancelEdit()
                }
            }
        }
    }

    /**
     * Shared by the refresh event, pull-to-refresh and a finished delete. It always restarts
     * paging at page 1.
     */
    override fun onFirstShow() {
        hasMore = true
        page = 1
        loadOrders()
    }

    override fun onDestroy() {
        if (activity != null) {
            LifecycleScopes.cancelActivity(activity!!)
        }
        super.onDestroy()
    }

    /**
     * The empty-state view is prepared but kept hidden until a load returns no rows.
     */
    private fun setUpViews() {
        iv_icon.setImageResource(R.drawable.maintanence_history_empty)
        tv_main.text = resources.getString(R.string.no_maintanance_query_history)
        rl_no_record.hide()
        // Retries the current page number, so a failed page 1 is asked for again.
        reload.onClick {
            loadOrders()
        }
        swiperefresh.setColorSchemeResources(R.color.orange)
        swiperefresh.setOnRefreshListener(
                object : SwipeRefreshLayout.OnRefreshListener {
                    override fun onRefresh() {
                        onFirstShow()
                    }
                })
        // Loads the next page once scrolling stops with the last row visible. Example: with 20
        // rows and last visible index 19 (count - 1), page becomes 2 and is loaded. Nothing loads
        // in edit mode, because onHide sets allSelected.
        recyclerview.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (vinListAdapter.allSelected) return
                val layoutManager = recyclerview.layoutManager as LinearLayoutManager
                val count = layoutManager.itemCount
                val lastPosition = layoutManager.findLastVisibleItemPosition()
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastPosition == count - 1 && hasMore) {
                    // Skips paging while a pull-to-refresh is running, so a page-1 reload and a
                    // next-page load do not overlap.
                    if (!swiperefresh.isRefreshing) {
                        page++
                        loadOrders()
                    }
                }
            }
        })
        // setUpViews runs from onViewCreated only after activity is set; a null activity fails
        // here.
        vinListAdapter = VinListAdapter(activity!!, orderList)
        // A single swipe-delete sends one order ID down the same path as a batch delete.
        vinListAdapter.deleteListener = (object : VinListAdapter.OnDeleteListener {
            override fun onDelete(order: String) {
                requestDeleteOrders(order)
            }
        })
        // Lets the adapter report select-all changes through onToggled.
        vinListAdapter.callback = this
        vinListAdapter.swipeEnabled = true
        val linearLayoutManager = LinearLayoutManager(activity)
        recyclerview.layoutManager = linearLayoutManager
        recyclerview.adapter = vinListAdapter
    }

    /**
     * Shows the loading hint and disables pull-to-refresh until an answer arrives. The request
     * runs on an IO thread and the answer is handled on the main thread.
     */
    fun loadOrders() {
        net_hint.showLoading()
        swiperefresh.setEnabled(false)
        val params: MutableMap<String, String> = HashMap()
        params["page"] = "" + page
        ApiClient.postJson(false, ApiClient.TYPE_APP, "api/inception/order_authorized/vin_order_list", params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<JsonObject>() {
                    override fun onCompleted() {}
                    // Does nothing once the activity is finishing. If rows are already shown, it
                    // steps page back (3 becomes 2, so the next scroll asks for 3 again) and shows
                    // a toast. With no rows, it shows the bad-network view instead.
                    override fun onError(e: Throwable) {
                        if (activity != null && !activity!!.isFinishing) {
                            //先停止刷新
                            if (swiperefresh != null) {
                                swiperefresh.setRefreshing(false)
                                swiperefresh.setEnabled(true)
                                rl_no_record.hide()
                                if (orderList.size > 0) {
                                    if (page > 1) page--
                                    net_hint.hide()
                                    showToast("网络开小差了，请检查网络！")
                                } else {
                                    net_hint.showBadNetView()
                                }
                            }
                        }
                    }

                    override fun onNext(jsonObject: JsonObject) {
                        if (activity == null) return
                        net_hint.hide()
                        // Any answer ends the refresh, also a false status or a malformed one.
                        swiperefresh.setRefreshing(false)
                        swiperefresh.setEnabled(true)
                        // A later page with a false status or a malformed answer steps page back,
                        // so the next scroll asks for it again.
                        try {
                            // A false status on page 1 leaves both the list and page unchanged.
                            if (jsonObject.get("status").getAsBoolean()) {
                                val data = jsonObject.getAsJsonArray("data")
                                // The type token keeps the element type, so Gson builds
                                // VinOrderBean objects rather than plain maps.
                                val list: ArrayList<VinOrderBean> = Gson().fromJson(data.toString(), VinOrderBeanListType().type)
                                // An empty first page clears the list; a later empty page is taken as
                                // the end when rows already exist.
                                if (list.size > 0) {
                                    if (page == 1) {
                                        orderList.clear()
                                        vinListAdapter.clearDisabledPositions()
                                    }
                                    orderList.addAll(list)
                                    vinListAdapter.notifyDataSetChanged()
                                } else if (page == 1) {
                                    orderList.clear()
                                    vinListAdapter.clearDisabledPositions()
                                    vinListAdapter.notifyDataSetChanged()
                                } else if (list.size <= 0 && orderList.size > 0) {
                                    hasMore = false
                                    showToast("没有更多数据了")
                                }
                                // Shows the empty state and resets the action bar when no rows
                                // remain; otherwise it hides the empty state and leaves edit mode.
                                if (orderList.size == 0) {
                                    rl_no_record.show()
                                    //重置编辑按钮状态
                                    activity!!.resetActionBar()
                                } else if (orderList.size > 0) {
                                    rl_no_record.hide()
                                    activity!!.exitEditMode()
                                }
                            } else if (page > 1) page--
                        } catch (e: Exception) {
                            e.printStackTrace()
                            if (page > 1) page--
                            showToast("加载失败")
                        }
                    }
                })
    }

    /**
     * order holds one order ID or several joined with commas.
     */
    private fun requestDeleteOrders(order: String) {
        net_hint.showLoading()
        val params: MutableMap<String, String> = HashMap()
        params["orders"] = order
        ApiClient.postJson(false, ApiClient.TYPE_APP, "api/inception/order_authorized/delete_vin_order", params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<JsonObject>() {
                    override fun onCompleted() {}
                    override fun onError(e: Throwable) {
                        // The view may already be destroyed; its views are gone then.
                        view ?: return
                        net_hint.hide()
                        showToast("删除失败")
                    }

                    override fun onNext(jsonObject: JsonObject) {
                        net_hint.hide()
                        try {
                            if (jsonObject.get("status").getAsBoolean()) {
                                // Empty pieces at the end are dropped, so "A,B," gives A and B.
                                val orders = order.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                                for (s in orders) {
                                    // Removes only the first row whose order_id matches each ID.
                                    // The adapter gets the position before the row leaves the
                                    // list.
                                    for (j in orderList.indices) {
                                        if (orderList[j].order_id == s) {
                                            vinListAdapter.onItemRemoved(j)
                                            orderList.removeAt(j)
                                            break
                                        }
                                    }
                                }
                                //删除后重置编辑按钮状态
                                activity!!.cancelEdit()
                                // Page 1 is fetched again even though the rows were already
                                // removed here, so the list matches the server.
                                onFirstShow()
                            } else {
                                showToast("删除失败")
                            }
                        } catch (e: Exception) {
                            showToast("删除失败")
                        }
                    }
                })
    }

    /**
     * Mirrors the registration made in onViewCreated.
     */
    override fun onDestroyView() {
        if (org.greenrobot.eventbus.EventBus.getDefault().isRegistered(this)) {
            org.greenrobot.eventbus.EventBus.getDefault().unregister(this)
        }
        super.onDestroyView()
    }

    /**
     * Handed to the host activity, which calls these methods to run the delete, select-all and
     * edit-mode actions.
     */
    private val orderActionListener = object : ViewStateListener {
        // Maps the selected positions to order IDs and joins them with commas; positions 0 and 2
        // holding A and C give "A,C". reduce is only reached when the list is not empty.
        override fun onReady() {
            val selectedPositions = vinListAdapter.selectedPositions
            if (selectedPositions.size == 0) {
                showToast("您未选择任何数据")
            } else {
                val selectedList = ArrayList<String>()
                for (i in selectedPositions.indices) {
                    selectedList.add(orderList[selectedPositions[i]].order_id)
                }
                val orderIds = selectedList.reduce { acc, s ->
                    "$acc,${s}"
                }
                requestDeleteOrders(orderIds)
            }
        }

        // Changes the adapter's selectedPositions directly. True adds every position that is
        // neither disabled nor already selected; false clears the selection.
        override fun onEnabledChanged(enabled: Boolean) {
            val selectedPositions = vinListAdapter.selectedPositions
            val disabledPositions = vinListAdapter.disabledPositions
            val count = vinListAdapter.itemCount
            if (enabled) {
                for (i in 0 until count) {
                    if (!disabledPositions.contains(i) && !selectedPositions.contains(i)) {
                        selectedPositions.add(i)
                    }
                }
            } else {
                selectedPositions.clear()
            }
            vinListAdapter.notifyDataSetChanged()
        }

        // Enters edit mode. Pull-to-refresh is turned off and allSelected also stops scroll
        // paging. Holders on screen get checkboxes at once; notifyDataSetChanged rebinds the rest.
        override fun onHide() {
            swiperefresh.isEnabled = false
            vinListAdapter.allSelected = true;
            vinListAdapter.closeAllItems()
            vinListAdapter.setEditMode(true)
            val count = vinListAdapter.itemCount
            for (i in 0 until count) {
                val mViewItem: VinListAdapter.ViewHolder? = recyclerview.findViewHolderForAdapterPosition(i) as VinListAdapter.ViewHolder?
                if (mViewItem != null) {
                    mViewItem.checkBox.isChecked = false
                    mViewItem.checkBox.show()
                    mViewItem.swipeLayout.isSwipeEnabled = false
                }
            }
            vinListAdapter.notifyDataSetChanged()
        }

        // Undoes onHide: checkboxes are hidden and cleared, and swiping and pull-to-refresh come
        // back.
        override fun onRelease() {
            swiperefresh.isEnabled = true
            vinListAdapter.allSelected = false;
            vinListAdapter.setEditMode(false)
            val count = vinListAdapter.itemCount
            for (i in 0 until count) {
                val mViewItem: VinListAdapter.ViewHolder? = recyclerview.findViewHolderForAdapterPosition(i) as VinListAdapter.ViewHolder?
                if (mViewItem != null) {
                    mViewItem.checkBox.isChecked = false
                    mViewItem.checkBox.visibility = View.GONE
                    mViewItem.swipeLayout.isSwipeEnabled = true
                }
            }
            vinListAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Passes the adapter's select-all state to the host activity.
     */
    override fun onToggled(checked: Boolean) {
        if (activity != null) {
            activity!!.setAllSelected(checked)
        }
    }
}
