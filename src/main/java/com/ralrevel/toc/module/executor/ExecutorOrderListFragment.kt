/*
 * Shows a paged list of executor orders loaded from "dishonest/order_list" and lets the user
 * delete orders, either one at a time through the adapter's delete listener or in bulk through a
 * selection mode. onViewCreated builds the views and the adapter. onFirstShow restarts at page 1,
 * and scrolling to the last row loads the next page; both results are merged by updateList.
 * ListActionCallback is registered with the host activity through setSelectionListener. Its
 * onReady joins the selected order ids and passes them to deleteOrders, which removes the matching
 * rows and reloads page 1. listData is the same list instance the adapter displays, and page and
 * hasMore hold the paging state shared by the loaders.
 */
package com.ralrevel.toc.module.executor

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
import com.privetor.data.executor.ExecutorOrderListInfo
import com.privetor.fragment.BaseFragment
import com.privetor.net.HttpHelper
import com.ralrevel.toc.module.listener.ViewStateListener
import com.ralrevel.toc.util.disposable
import com.ralrevel.toc.util.gone
import com.ralrevel.toc.util.show
import com.google.gson.JsonObject

import kotlinx.android.synthetic.main.fragment_vin_order.*

import org.jetbrains.anko.sdk25.coroutines.onClick

/**
 * Implements ToggleListener so the adapter's select-all box (set through
 * setSelectAllCallback(this)) is forwarded to the activity.
 */
class ExecutorOrderListFragment: BaseFragment(), ToggleListener {
    private var orderActivity: MyOrderActivity? = null
    private val listCallback = ListActionCallback()
    private lateinit var executorListAdapter: ExecutorListAdapter
    /**
     * This instance is handed to the adapter at construction, so every change to it must be
     * followed by a notify on the adapter.
     */
    var listData = ArrayList<ExecutorOrderListInfo.ListsInfo>()
    /**
     * Pages are 1-based. The scroll listener increments the page before a request, and onFailed
     * rolls it back when rows already exist.
     */
    private var page: Int = 1
    /**
     * Gates scroll paging. It becomes false only when a later page comes back empty, and
     * onFirstShow sets it back to true.
     */
    private var hasMore: Boolean = true
    override fun createContentView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater!!.inflate(R.layout.fragment_vin_order, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initOrderViews dereferences orderActivity with !!, so this fragment must be attached to
        // a MyOrderActivity by now.
        orderActivity = activity as MyOrderActivity?
        if (orderActivity != null && userVisibleHint) {
            orderActivity!!.setSelectionListener(listCallback)
        }
        initOrderViews()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // This can run before onViewCreated, while orderActivity is still null; in that case
        // nothing happens here and onViewCreated does the registration.
        if (isVisibleToUser && orderActivity != null) {
            orderActivity!!.setSelectionListener(listCallback)
            // With no rows, the action bar is reset; otherwise cancelEdit is called when this
            // fragment becomes visible.
            if (listData.size == 0) {
                orderActivity!!.resetActionBar()
            } else {
                orderActivity!!.cancelEdit()
            }
        }
    }

    /**
     * Also used by pull-to-refresh and after a successful delete, so each of these restarts paging
     * from page 1.
     */
    override fun onFirstShow() {
        // While in selection mode, a refresh would replace the rows the selection refers to, so
        // nothing is loaded and paging is left as it is.
        if (executorListAdapter.allChecked) {
            return
        }
        hasMore = true
        page = 1
        loadOrders()
    }

    /**
     * Bridges the activity's selection events: onHide enters selection mode, onEnabledChanged
     * selects all or none, onReady deletes, and onRelease leaves selection mode.
     */
    private inner class ListActionCallback : ViewStateListener {
        override fun onHide() {
            swiperefresh.setEnabled(false)
            // allChecked is the flag that onFirstShow and the scroll listener test, so paging and
            // refresh stay suppressed while selecting.
            executorListAdapter.setAllChecked(true)
            executorListAdapter.selectedPositions.clear()
            executorListAdapter.setSelectMode(true)
            val count = executorListAdapter.itemCount
            // findViewHolderForAdapterPosition returns null for rows not laid out, so only visible
            // holders are changed here; notifyDataSetChanged rebinds the rest.
            for (i in 0 until count) {
                val holder = recyclerview
                        .findViewHolderForAdapterPosition(i) as ExecutorListAdapter.ViewHolder?
                if (holder != null) {
                    holder.selectBox.isChecked = false
                    holder.selectBox.show()
                    holder.swipeLayout.setSwipeEnabled(false)
                }
            }
            executorListAdapter.notifyDataSetChanged()
        }

        override fun onReady() {
            // Adapter positions index listData directly because the adapter displays that same
            // list.
            val dataPositions = executorListAdapter.selectedPositions
            if (dataPositions.size == 0) {
                showToast("您未选择任何数据")
                return
            }
            val orderIds = ArrayList<String>()
            dataPositions.forEach {
                val listsInfo = listData[it]
                orderIds.add(listsInfo.orderId)
            }
            // Joins with commas, for example "a", "b", "c" becomes "a,b,c". reduce would throw on
            // an empty list, which the size check above rules out.
            deleteOrders(orderIds.reduce { acc, s ->  "$acc,$s"})
        }

        /**
         * Selecting adds each position that is neither non-selectable nor already selected. For
         * example, with 5 rows, nonSelectable {1} and selected {3}, the selection ends up holding
         * 0, 2, 3 and 4.
         */
        override fun onEnabledChanged(isChecked: Boolean) {
            val seleted = executorListAdapter.selectedPositions
            val nonSelectable = executorListAdapter.nonSelectablePositions
            val count = executorListAdapter.itemCount

            if (isChecked) {
                for (i in 0 until count) {
                    if (!nonSelectable.contains(i) && !seleted.contains(i)) {
                        seleted.add(i)
                    }
                }
            } else {
                seleted.clear()
            }
            executorListAdapter.notifyDataSetChanged()
        }

        /**
         * Reverses onHide. selectedPositions is not cleared here; onHide clears it on the next
         * entry.
         */
        override fun onRelease() {
            swiperefresh.setEnabled(true)
            executorListAdapter.setAllChecked(false)
            executorListAdapter.setSelectMode(false)

            val count = executorListAdapter.itemCount
            for (i in 0 until count) {
                val holder = recyclerview
                        .findViewHolderForAdapterPosition(i) as ExecutorListAdapter.ViewHolder?
                if (holder != null) {
                    holder.selectBox.isChecked = false
                    holder.selectBox.visibility = View.GONE
                    holder.swipeLayout.setSwipeEnabled(true)
                }
            }
            executorListAdapter.notifyDataSetChanged()
        }

    }

    override fun onToggled(isChecked: Boolean) {
        if (orderActivity != null) {
            orderActivity!!.setAllSelected(isChecked)
        }
    }

    override fun onDestroy() {
        orderActivity?.disposable()
        super.onDestroy()
    }

    /**
     * The listeners below read executorListAdapter only when they fire, after the lateinit field
     * has been assigned further down.
     */
    private fun initOrderViews() {
        iv_icon.setImageResource(R.drawable.maintanence_history_empty)
        tv_main.setText(resources.getString(R.string.no_maintanance_query_history))
        rl_no_record.gone()
        // Retries the current page without resetting paging.
        reload.onClick {
            loadOrders()
        }

        swiperefresh
                .setColorSchemeResources(R.color.orange)
        swiperefresh.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // Goes through onFirstShow, so a refresh starts again at page 1 and is skipped
                // while allChecked is set.
                onFirstShow()
            }
        })

        recyclerview.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (executorListAdapter.allChecked) return
                val linearLayoutManager = recyclerview.getLayoutManager() as LinearLayoutManager
                // Last adapter position: with 20 rows this is 19. The next page loads only when
                // scrolling stops with row 19 visible, hasMore is true and no refresh is running.
                val itemCount = linearLayoutManager.itemCount - 1
                val lastItem = linearLayoutManager.findLastVisibleItemPosition()
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastItem == itemCount && hasMore) {
                    if (!swiperefresh.isRefreshing) {
                        page++
                        loadOrders()
                    }
                }
            }
        })
        // The adapter receives listData itself, not a copy of its contents.
        executorListAdapter = ExecutorListAdapter(orderActivity!!, listData)
        executorListAdapter.setDeleteListener(object : ExecutorListAdapter.DeleteOrderListener {
            override fun onDelete(order: String) {
                deleteOrders(order)
            }
        })
        val linearLayoutManager = LinearLayoutManager(orderActivity)
        recyclerview.setLayoutManager(linearLayoutManager)
        executorListAdapter.setSelectAllCallback(this)
        executorListAdapter.enableSwipe(true)
        recyclerview.setAdapter(executorListAdapter)

    }


    /**
     * Swipe-refresh is disabled for the duration of the request; updateList or onFailed enables it
     * again.
     */
    fun loadOrders() {
        net_hint.showLoading()
        swiperefresh.setEnabled(false)
        HttpHelper.newRequest(this).addParam("page", page.toString())
                .addParams(ApiClient.commonParams())
                .url("dishonest/order_list")
                .get(object : HttpHelper.ResultCallback<JsonObjectInfo<ExecutorOrderListInfo>?>() {
                    override fun onSuccess(response: JsonObjectInfo<ExecutorOrderListInfo>?) {
                        net_hint.gone()
                        if (HttpHelper.isSuccess(response)) {
                            val parseModel = response?.data
                            // This local list holds the server's rows and shadows the listData
                            // field.
                            val listData = parseModel?.list
                            // The safe cast yields null when the list is not an ArrayList;
                            // updateList then keeps the current rows.
                            updateList(listData as? ArrayList<ExecutorOrderListInfo.ListsInfo>)
                        }else {
                            // A server-side error goes through the same path as a network failure.
                            onFailed(response?.msg)
                        }
                    }

                    override fun onFailed(errorMsg: String?) {
                        if (orderActivity != null) {
                            // Drops the result if the activity is finishing or the refresh view is
                            // gone.
                            if (orderActivity!!.isFinishing || swiperefresh  == null) {
                                return
                            }
                            swiperefresh.isRefreshing = false
                            swiperefresh.setEnabled(true)
                            rl_no_record.gone()
                            // With rows on screen, a failed request only shows a toast and rolls
                            // the page back, so the next scroll retries that same page; with no
                            // rows, the bad-network view is shown.
                            if (listData.size > 0) {
                                if (page > 1) page--
                                net_hint.gone()
                                showToast("网络开小差了，请检查网络！")
                            } else {
                                net_hint.showBadNetView()
                            }
                        }
                    }
                })
    }

    private fun updateList(newList: ArrayList<ExecutorOrderListInfo.ListsInfo>?) {
        swiperefresh.isRefreshing = false
        swiperefresh.setEnabled(true)
        if (newList != null) {
            if (newList.size > 0) {
                // Page 1 replaces the rows and clears the adapter's non-selectable positions;
                // later pages append.
                if (page == 1) {
                    listData.clear()
                    executorListAdapter.clearNonSelectablePositions()
                }
                // The adapter shares listData (given at construction), so a notify is enough;
                // handing it the same list through setData would clear it.
                listData.addAll(newList)
                executorListAdapter.notifyDataSetChanged()
            } else if (page == 1) {
                // An empty first page clears the list and leaves hasMore true.
                listData.clear()
                executorListAdapter.clearNonSelectablePositions()
                executorListAdapter.notifyDataSetChanged()
            } else {
                // An empty later page after data already exists ends paging. A null list leaves
                // the data unchanged.
                if (newList.size <= 0 && listData.size > 0) {
                    hasMore = false
                    showToast("没有更多数据了")
                }
            }
        }
        // After the merge, an empty list shows the empty view and resets the action bar, and a
        // non-empty list leaves edit mode.
        if (listData.size == 0) {
            rl_no_record.show()
            if (orderActivity != null) {
                orderActivity!!.resetActionBar()
            }
        } else if (listData.size > 0) {
            rl_no_record.gone()
            if (orderActivity != null) {
                orderActivity!!.exitEditMode()
            }
        }
    }



    /**
     * Receives either the comma-joined ids from onReady or a single id from the adapter's delete
     * listener.
     */
    private fun deleteOrders(orderIds: String) {
        net_hint.showLoading()
        HttpHelper.newRequest(this).addParam("order_ids", orderIds)
                .addParams(ApiClient.commonParams())
                .url("dishonest/delete")
                .post(object : HttpHelper.ResultCallback<JsonObject?>() {
                    override fun onSuccess(response: JsonObject?) {
                        net_hint.gone()
                        val result = BaseModel(response.toString())
                        if (result.status) {
                            // Splits on commas and drops trailing empty entries, for example
                            // "a,b," gives "a" and "b".
                            val orders = orderIds.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                            for (s in orders) {
                                for (i in listData.indices) {
                                    if (listData[i].orderId == s) {
                                        // The adapter is notified at index i before the row is
                                        // removed at that index. The break stops at the first
                                        // match, so the shifted indexes of later rows are never
                                        // used in this pass.
                                        executorListAdapter.onItemRemoved(i)
                                        listData.removeAt(i)
                                        break
                                    }
                                }
                            }
                            orderActivity?.cancelEdit()
                            // Reloads from page 1 unless the adapter still reports allChecked.
                            onFirstShow()
                        } else {
                            showToast("删除失败")
                        }
                    }

                    override fun onFailed(errorMsg: String?) {
                        super.onFailed(errorMsg)
                        net_hint.gone()
                        showToast("删除失败")
                    }
                })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }



}
