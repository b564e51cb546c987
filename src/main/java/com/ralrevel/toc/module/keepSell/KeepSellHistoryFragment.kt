/*
 * Shows the user's keep-sell orders as a paged list, with pull-to-refresh, loading of the next
 * page on scroll, and deletion of single rows. onFirstShow loads page 1 if the user is logged in;
 * otherwise it starts login, and onActivityResult reloads once login succeeds.
 * getKeepSellOrderList sends the current pageIndex, and its handler replaces listData on page 1 or
 * appends to it for later pages, then notifies the adapter that was built over listData. Failed
 * requests move pageIndex back a step. onDestroyView cancels both request subscriptions.
 */
package com.ralrevel.toc.module.keepSell

import com.ralrevel.toc.helper2.isLogin
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.privetor.activity.AssessHistoryActivity
import com.privetor.activity.R
import com.privetor.api.ApiClient
import com.privetor.data.Constant
import com.privetor.data.keepsell.KeepSellOrderListBean
import com.privetor.fragment.BaseFragment
import com.ralrevel.toc.util.hide
import com.ralrevel.toc.util.show
import com.ralrevel.toc.util.loadImage
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import rx.schedulers.Schedulers
import rx.Subscriber
import rx.Subscription
import kotlinx.android.synthetic.main.fragment_vin_order.*
import java.lang.reflect.Type

class KeepSellHistoryFragment : BaseFragment() {
    /**
     * Rows on screen, passed to the adapter at construction; page 1 responses clear it and later
     * pages append to it, so every change is followed by an adapter notification.
     */
    internal var listData = ArrayList<KeepSellOrderListBean>()
    /**
     * Paging gate: true while more pages may exist, set false when a later page comes back empty,
     * and reset to true only by updateList.
     */
    private var isLoad = true

    /**
     * One-based page number sent as "page"; the scroll listener raises it before a request and
     * failures lower it, e.g. 2 goes to 3, and an error brings it back to 2.
     */
    private var pageIndex = 1
    /**
     * Both subscriptions are held so onDestroyView can cancel them before their callbacks reach
     * views that no longer exist.
     */
    private var loadSubscription: Subscription? = null
    private var deleteSubscription: Subscription? = null
    private lateinit var keepSellListAdapter: KeepSellListAdapter
    override fun onReVisible() {

    }

    override fun initViews() {

    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_vin_order, container, false)!!
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    /**
     * Unsubscribing before super stops a late response from updating the synthetic view references
     * after the view is torn down.
     */
    override fun onDestroyView() {
        loadSubscription?.unsubscribe()
        deleteSubscription?.unsubscribe()
        super.onDestroyView()
    }

    override fun onFirstShow() {
        if (isLogin()) {
            updateList()
        } else {
            startLoginForResult(Constant.REQUEST_LOGIN)
        }
    }

    /**
     * Sets up the empty-record view (hidden at first), the reload button, refresh colours, scroll
     * paging and the adapter. The reload button refetches the current pageIndex; it does not reset
     * to page 1.
     */
    private fun initView() {
        iv_icon.setImageResource(R.drawable.my_history_record_default)
        tv_main.text = "您还没有保卖定价记录呦"
        hide(rl_no_record)
        reload.setOnClickListener {
            getKeepSellOrderList()
        }
        swiperefresh.setColorSchemeResources(R.color.orange)
        swiperefresh.setOnRefreshListener { updateList() }
        recyclerview.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // This cast relies on the LinearLayoutManager assigned at the end of initView.
                val layoutManager = recyclerview.layoutManager as LinearLayoutManager
                val totalItemCount = layoutManager.itemCount
                val lastVisibleItem = layoutManager.findLastVisibleItemPosition()
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // With 20 rows loaded, the last visible position must be 19 for the next page
                    // to load.
                    if (lastVisibleItem == totalItemCount - 1 && isLoad) {
                        val isRefreshing = swiperefresh.isRefreshing
                        if (!isRefreshing && swiperefresh.isEnabled) {
                            // The next page is fetched only when scrolling stops on the last item,
                            // more pages are expected, no pull-to-refresh is running and no request
                            // is in flight.
                            pageIndex++
                            getKeepSellOrderList()
                        }
                    }
                }
            }
        })
        // The !! throws if the fragment is not attached to an activity when its view is created.
        keepSellListAdapter = KeepSellListAdapter(activity!!, listData)
        keepSellListAdapter.setDeleteOrder(object : KeepSellListAdapter.DeleteOrder {
            override fun onDeleteOrder(order: String) {
                deleteKeepSellOrder(order)
            }

        })
        recyclerview.layoutManager = LinearLayoutManager(activity)
        recyclerview.adapter = keepSellListAdapter
    }
    
    /**
     * Starts over from page 1 and re-enables paging; both pull-to-refresh and a successful login
     * call this.
     */
    fun updateList() {
        isLoad = true
        pageIndex = 1
        getKeepSellOrderList()
    }

    fun getKeepSellOrderList() {
        net_hint.showLoading()
        // Pull-to-refresh stays off while a request is in flight and is turned back on by onError
        // or once the response has been handled.
        swiperefresh.isEnabled = false
        val hashMap = HashMap<String, String>()
        // Produces the decimal string, e.g. "3" for page 3.
        hashMap["page"] = pageIndex.toString() + ""
        loadSubscription = ApiClient.request(false, ApiClient.BASE_URL, "api/inception/ensure_sale/ensure_sale_query_authorized/get_order_list",
                hashMap).subscribeOn(Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<Any>() {
                    override fun onCompleted() {

                    }
                    // If rows are already shown they stay, the page step is undone and a toast
                    // appears; with no rows, net_hint shows its bad-network view instead.
                    override fun onError(e: Throwable) {
                        swiperefresh.isRefreshing = false
                        swiperefresh.isEnabled = true
                        hide(rl_no_record)
                        if (listData.size > 0) {
                            if (pageIndex > 1) pageIndex--
                            hide(net_hint)
                            showToast("网络开小差了，请检查网络！")
                        } else {
                            net_hint.showBadNetView()
                        }
                    }

                    override fun onNext(o: Any) {
                        handleOrderList(o as JsonObject)
                    }

                    // Runs on the main thread because of observeOn, so it may touch the views and
                    // listData directly.
                    private fun handleOrderList(jsonObject: JsonObject) {
                        hide(net_hint);
                        try {
                            // If "status" is missing, get returns null and asBoolean throws; the
                            // catch below sends that to onError.
                            val status = jsonObject.get("status")
                            // A false status leaves the list as it was; a failed later page is
                            // requested again on the next scroll.
                            if (!status.asBoolean) {
                                swiperefresh.isRefreshing = false
                                swiperefresh.isEnabled = true
                                if (pageIndex > 1) pageIndex--
                                return
                            }
                            val dataArray = jsonObject.getAsJsonArray("data")
                            val gson = Gson()
                            val type: Type = object :
                                    TypeToken<ArrayList<KeepSellOrderListBean?>?>() {}.type
                            val dataList = gson.fromJson<ArrayList<KeepSellOrderListBean>>(dataArray.toString(), type)
                            // There are three cases. A non-empty page is stored. An empty page 1
                            // clears the list. An empty later page with rows already shown stops
                            // paging. For example, if page 3 is empty after 40 rows, isLoad
                            // becomes false, pageIndex stays 3 and the 40 rows remain.
                            if (dataList.size > 0) {
                                // On page 1 the old rows are replaced.
                                if (pageIndex == 1) {
                                    listData.clear()
                                }
                                listData.addAll(dataList)
                                keepSellListAdapter.notifyDataSetChanged()
                            } else if (pageIndex == 1) {
                                listData.clear()
                                keepSellListAdapter.notifyDataSetChanged()
                            } else if (dataList.size <= 0 && listData.size > 0) { //清单有数据，没有更多了
                                isLoad = false
                                showToast("没有更多数据了")
                            }
                            swiperefresh.isRefreshing = false
                            swiperefresh.isEnabled = true
                            // The "no record" view is shown only when the list ends up empty after
                            // a successful response.
                            if (listData.size == 0) { //无记录
                                show(rl_no_record)
                            } else if (listData.size > 0) {
                                hide(rl_no_record)
                            }
                        } catch (e: Exception) {
                            // Parsing or casting failures go through onError, so they get the same
                            // refresh reset and page rollback as network errors.
                            onError(e)
                        }
                    }

                })
    }

    /**
     * Sends the order id as "orders". On a true status, only the first row whose order_id matches
     * is removed.
     */
    private fun deleteKeepSellOrder(orderid: String) {
        net_hint.run { showLoading() }
        val hashMap = HashMap<String, String>()
        hashMap["orders"] = orderid
        deleteSubscription = ApiClient.request(false, ApiClient.BASE_URL, "api/inception/ensure_sale/ensure_sale_query_authorized/delete_order",
                hashMap).subscribeOn(Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<Any>() {
                    override fun onCompleted() {

                    }
                    override fun onError(e: Throwable) {
                        hide(net_hint)
                        showToast("删除失败")
                    }

                    override fun onNext(o: Any) {
                        handleDeleteResult(o as JsonObject)
                    }

                    private fun handleDeleteResult(jsonObject: JsonObject) {
                        hide(net_hint)
                        try {
                            if (jsonObject.has("status")) {
                                val status = jsonObject.get("status")
                                if (status.asBoolean) {
                                    showToast("删除成功")
                                    for (index in listData.indices) {
                                        if (orderid == listData[index].order_id) {
                                            // onItemRemoved is given the index while the row is
                                            // still in listData; removeAt runs after it.
                                            keepSellListAdapter.onItemRemoved(index)
                                            listData.removeAt(index)
                                            keepSellListAdapter.notifyDataSetChanged()
                                            return
                                        }
                                    }
                                }
                            }
                        } catch (e: Exception) {

                        }
                        // This is reached whenever the method does not return early: a missing or
                        // false status, no matching row, or an exception. Each of these shows the
                        // failure toast.
                        showToast("删除失败")
                    }

                })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // REQUEST_LOGIN is the request code passed to startLoginForResult in onFirstShow. A
        // cancelled login casts the host to AssessHistoryActivity, so this fragment must live there.
        if (requestCode == Constant.REQUEST_LOGIN) {
            if (resultCode == Activity.RESULT_OK) {
                updateList()
            } else {
                (activity as AssessHistoryActivity).setCurrentTab(0)
                firstLoaded = false
            }
        }
    }

}
