/*
 * Shows the user's authorized comp-query orders as a paged list, fetched from the server one page
 * at a time and displayed by CompQueryListAdapter over listData. First showing the page or pulling
 * to refresh resets page to 1 and reloads. Scrolling to the bottom advances page and appends the
 * next batch until an empty page clears hasMore. The host MyOrderActivity drives an edit mode
 * through selectionListener, which switches the adapter into checkbox selection, selects all or
 * none, and posts the chosen order ids for deletion, after which the list reloads from page 1.
 */
package com.ralrevel.toc.module.compQuery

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
import com.privetor.data.JsonArrayInfo
import com.privetor.data.compQuery.CompQueryOrderListInfo
import com.privetor.fragment.BaseFragment
import com.privetor.net.HttpHelper
import com.ralrevel.toc.module.listener.ViewStateListener
import com.ralrevel.toc.util.LifecycleScopes
import com.ralrevel.toc.util.hide
import com.ralrevel.toc.util.show
import com.google.gson.JsonObject
import kotlinx.android.synthetic.main.fragment_vin_order.*
import org.jetbrains.anko.sdk25.coroutines.onClick

class CompQueryOrderListFragment : BaseFragment(), ToggleListener {

    /**
     * 1-based page number sent with each list request. It is incremented before loading more,
     * reset to 1 on refresh, and stepped back by one when a later page fails.
     */
    private var page = 1
    /**
     * Orders gathered across all loaded pages; the adapter is built over this same list and
     * refreshed from it with replaceData.
     */
    var listData = ArrayList<CompQueryOrderListInfo>()
    private lateinit var vinListAdapter: CompQueryListAdapter
    /**
     * Cleared only when a page after the first comes back empty while data is shown; while false,
     * the scroll listener requests no more pages until the next reset.
     */
    private var hasMore = true
    /**
     * Host activity, assigned in onViewCreated; it is null before then, so setUserVisibleHint
     * calls that arrive earlier do nothing.
     */
    private var activity: MyOrderActivity? = null

    override fun createContentView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater!!.inflate(R.layout.fragment_vin_order, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast expects a MyOrderActivity host. The listener is registered here only if this
        // page is already visible; otherwise setUserVisibleHint registers it later.
        activity = getActivity() as MyOrderActivity?
        if (activity != null && userVisibleHint) {
            activity?.setSelectionListener(selectionListener)
        }
        initViews5()
    }

    /**
     * Each time this page becomes visible it takes over the activity's selection listener. An
     * empty list resets the action bar; otherwise cancelEdit is called.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser && activity != null) {
            val act = activity
            act!!.setSelectionListener(selectionListener)
            if (listData.size == 0) {
                act.resetActionBar()
            } else {
                act.cancelEdit()
            }
        }

    }

    /**
     * Resetting page to 1 makes the next response replace listData instead of appending to it;
     * pull-to-refresh and successful deletes reuse this.
     */
    override fun onFirstShow() {
        hasMore = true
        page = 1
        loadOrders()

    }

    /**
     * Calls LifecycleScopes.cancelActivity on the host, when one was attached, before the fragment
     * is destroyed.
     */
    override fun onDestroy() {
        if (activity != null) {
            LifecycleScopes.cancelActivity(activity!!)
        }
        super.onDestroy()
    }

    /**
     * Adapter selection callback registered in initViews5; it passes the all-selected state up to
     * the activity.
     */
    override fun onToggled(selected: Boolean) {
        activity?.setAllSelected(selected)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Wires the empty-state view, retry button, pull-to-refresh, end-of-list paging and the
     * adapter. It needs activity to be set already, because the adapter is built with activity!!.
     */
    private fun initViews5() {
        iv_icon.setImageResource(R.drawable.maintanence_history_empty)
        tv_main.text = resources.getString(R.string.no_maintanance_query_history)
        rl_no_record.hide()
        reload.onClick {
            loadOrders()
        }
        swiperefresh.setColorSchemeResources(R.color.orange)
        swiperefresh.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                onFirstShow()
            }

        })

        recyclerview.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // While the adapter is in select-all mode, which onHide turns on, scrolling never
                // loads another page.
                if (vinListAdapter.isSelectAll()) return
                val layoutManager = recyclerview.layoutManager as LinearLayoutManager
                val totalItemCount = layoutManager.itemCount
                val lastVisibleItem = layoutManager.findLastVisibleItemPosition()
                // load the next page once scrolling stops on the last item
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem == totalItemCount - 1) {

                    // A pull-to-refresh in progress blocks this, so page is not bumped while a
                    // page-1 reload is pending. Example: idle at the bottom on page 2, page
                    // becomes 3 and that response is appended.
                    if (hasMore) {
                        if (!swiperefresh.isRefreshing) {
                            page++
                            loadOrders()
                        }
                    }
                }

            }
        })
        // Swiping an item to delete reports its order id string to deleteOrders.
        vinListAdapter = CompQueryListAdapter(activity!!, listData)
        vinListAdapter.setDeleteListener(object : CompQueryListAdapter.DeleteOrderListener {
            override fun onDeleteOrder(order: String) {
                deleteOrders(order)
            }
        })
        vinListAdapter.setSelectionCallback(this)
        vinListAdapter.setSwipeAllowed(true)
        val mLayoutManager = LinearLayoutManager(activity)
        recyclerview.layoutManager = mLayoutManager
        recyclerview.adapter = vinListAdapter
    }

    /**
     * Requests the current page. Pull-to-refresh stays disabled until updateList or onFailed
     * re-enables it, and a response with a failure status is routed to onFailed with the server
     * message.
     */
    fun loadOrders() {
        net_hint.showLoading()
        swiperefresh.isEnabled = false
        HttpHelper.newRequest(this)
                .relativeToRoot()
                .addParam("page", page.toString())
                .addParams(ApiClient.buildParams(ApiClient.TYPE_APP))
                .buildUrl("api/inception/comp_vehicle_query/query_authorized/order_list")
                .get(object : HttpHelper.ResultCallback<JsonArrayInfo<CompQueryOrderListInfo>>() {

                    override fun onSuccess(carorderlist: JsonArrayInfo<CompQueryOrderListInfo>?) {
                        net_hint.hide()
                        if (!HttpHelper.isSuccess(carorderlist)) {
                            onFailed(carorderlist?.msg)
                            return
                        }
                        updateList(carorderlist?.data)
                    }

                    override fun onFailed(status: String?) {
                        // The response may arrive after the activity is finishing or the view is
                        // gone, so it returns before touching any views.
                        if (activity == null || activity!!.isFinishing) return
                        if (swiperefresh == null) return
                        swiperefresh.isRefreshing = false
                        swiperefresh.isEnabled = true
                        rl_no_record.hide()
                        // With data already shown, a failed later page undoes the increment so the
                        // next scroll retries it; for example, page 3 failing sets page back to 2.
                        // With no data, the bad-network view replaces the list instead.
                        if (listData.size > 0) {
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
     * Page 1 replaces listData and clears the adapter's pending positions, while later pages are
     * appended. An empty page 1 empties the list, and an empty later page ends paging. A null list
     * leaves listData as it is but still runs the empty-state update below.
     */
    private fun updateList(orderList: List<CompQueryOrderListInfo>?) {
        swiperefresh.isRefreshing = false
        swiperefresh.isEnabled = true
        if (orderList != null) {
            if (orderList.size > 0) {
                if (page == 1) {
                    listData.clear()
                    vinListAdapter.clearPendingPositions()
                }
                listData.addAll(orderList)
                vinListAdapter.replaceData(listData)
                vinListAdapter.notifyDataSetChanged()

            } else if (page == 1) {
                listData.clear()
                vinListAdapter.clearPendingPositions()
                vinListAdapter.replaceData(listData)
                vinListAdapter.notifyDataSetChanged()
            } else if (orderList.size <= 0 && listData.size > 0) {
                hasMore = false
                showToast("没有更多数据了")
            }
        }

        // An empty list shows the no-record view and resets the action bar; a non-empty list makes
        // the activity exit edit mode.
        if (listData.size == 0) {
            rl_no_record.show()
            if (activity != null) activity!!.resetActionBar()
        } else if (listData.size > 0) {
            rl_no_record.hide()
            if (activity != null) activity!!.exitEditMode()
        }

    }

    /**
     * Posts the comma-separated order ids for deletion. On success, each id is removed locally,
     * with the adapter told the position before removal. Edit mode is then cancelled and the list
     * reloads from page 1.
     */
    private fun deleteOrders(checkedUpdate: String) {
        net_hint.showLoading()
        val params = HashMap<String, String>()
        params.put("orders", checkedUpdate)
        HttpHelper.newRequest(this)
                .relativeToRoot()
                .addParam("orders", checkedUpdate)
                .addParams(ApiClient.buildParams(ApiClient.TYPE_APP))
                .buildUrl("api/inception/comp_vehicle_query/query_authorized/delete_orders")
                .post(object : HttpHelper.ResultCallback<JsonObject>() {

                    override fun onSuccess(result: JsonObject?) {
                        net_hint.hide()
                        val model = BaseModel(result.toString())
                        if (model.status) {
                            // Example: "12,15," splits into 12 and 15, with the trailing empty
                            // piece dropped. Each id removes at most its first match in listData.
                            val delIds = checkedUpdate.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                            for (delId in delIds) {
                                for (i in listData.indices) {
                                    if (listData[i].orderId == delId) {
                                        vinListAdapter.onItemRemoved(i)
                                        listData.removeAt(i)
                                        break
                                    }
                                }
                            }
                            if (activity != null) activity!!.cancelEdit()
                            onFirstShow()
                        } else {
                            showToast("删除失败")
                        }
                    }

                    override fun onFailed(status: String?) {
                        super.onFailed(status)
                        net_hint.hide()
                        showToast("删除失败")
                    }

                })
    }

    /**
     * The activity invokes these callbacks after setSelectionListener. Here onHide enters
     * selection mode, onRelease leaves it, onEnabledChanged selects all or none, and onReady
     * deletes the selection.
     */
    private val selectionListener = object : ViewStateListener {

        // deletes the selected orders as one comma-separated list
        override fun onReady() {
            val positionsList = vinListAdapter.getSelectedPositions()
            if (positionsList.size == 0) {
                showToast("您未选择任何数据")
                return
            }
            val results = ArrayList<String>()
            // Selected adapter positions index straight into listData, so both must be in the same
            // order. reduce joins ids a, b, c into "a,b,c". The empty case returned above, because
            // reduce throws on an empty list.
            positionsList.indices.forEach { results.add(listData[positionsList[it]].orderId) }
            deleteOrders(results.reduce { acc, s -> "$acc,$s" })
        }

        // Edits the adapter's selected-position list in place. Selecting adds each position that
        // is neither pending nor already checked; with 4 items and position 2 pending, the
        // selection becomes 0, 1, 3.
        override fun onEnabledChanged(selected: Boolean) {
            val checked = vinListAdapter.getSelectedPositions()
            val pendingPositions = vinListAdapter.getPendingPositions()
            val count = vinListAdapter.itemCount
            if (selected) {
                for (i in 0 until count) {
                    if (!pendingPositions.contains(i) && !checked.contains(i)) {
                        checked.add(i)
                    }
                }
            } else {
                checked.clear()
            }
            vinListAdapter.notifyDataSetChanged()
        }

        // Entering selection disables pull-to-refresh and clears earlier picks. Only rows
        // currently laid out have view holders to update directly, so notifyDataSetChanged follows
        // to refresh every row.
        override fun onHide() {
            swiperefresh.isEnabled = false
            vinListAdapter.setSelectAll(true)
            vinListAdapter.getSelectedPositions().clear()
            vinListAdapter.setSelectMode(true)
            val count = vinListAdapter.itemCount
            for (i in 0 until count) {
                val holder = recyclerview.findViewHolderForAdapterPosition(i) as CompQueryListAdapter.ViewHolder?
                if (holder != null) {
                    holder.checkBox.isChecked = false
                    holder.checkBox.show()
                    holder.swipeLayout.setSwipeEnabled(false)
                }
            }
            vinListAdapter.notifyDataSetChanged()
        }

        // Reverses onHide: checkboxes are hidden, swipe-to-delete is re-enabled on visible rows,
        // and pull-to-refresh is allowed again. The selected-position list itself is not cleared
        // here.
        override fun onRelease() {
            swiperefresh.isEnabled = true
            vinListAdapter.setSelectAll(false)
            vinListAdapter.setSelectMode(false)
            val count = vinListAdapter.itemCount
            for (i in 0 until count) {
                val holder = recyclerview.findViewHolderForAdapterPosition(i) as CompQueryListAdapter.ViewHolder?
                if (holder != null) {
                    holder.checkBox.isChecked = false
                    holder.checkBox.visibility = View.GONE
                    holder.swipeLayout.setSwipeEnabled(true)
                }
            }
            vinListAdapter.notifyDataSetChanged()
        }
    }


}
