/*
 * Shows a server-side list of insurance orders, page by page, with pull-to-refresh, loading the
 * next page on scroll, and deletion of one order or of a multi-selection. The host MyOrderActivity
 * drives edit mode through viewStateListener: onHide enters selection, onEnabledChanged selects or
 * clears all rows, onReady deletes the chosen rows, and onRelease leaves selection. loadOrders
 * fills orderList, which the adapter also shows; pageNumber and noMoreData track paging across
 * calls. While adapter.selectAll is true, reloads and paging are blocked so selected positions
 * keep matching rows. A successful delete removes the rows locally and then asks onFirstShow to
 * reload from page 1.
 */
package com.ralrevel.toc.module.accident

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
import com.privetor.event.EventHolder
import com.privetor.fragment.BaseFragment
import com.ralrevel.toc.data.accident.AccidentOrderListBean
import com.ralrevel.toc.module.listener.ViewStateListener
import com.ralrevel.toc.util.LifecycleScopes
import com.ralrevel.toc.util.hide
import com.ralrevel.toc.util.show
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.sdk25.coroutines.onClick
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class AccidentOrderListFragment : BaseFragment(), ToggleListener {
    /**
     * The adapter gets this fragment through setSelectCallback and calls this on a toggle; it is
     * forwarded to the host, and does nothing while the activity field is still null before
     * onViewCreated.
     */
    override fun onToggled(selected: Boolean) {
        activity?.setAllSelected(selected)
    }

    /**
     * Set once in onViewCreated; it shadows getActivity, so null checks here mean the view was
     * never set up with a host.
     */
    private var activity: MyOrderActivity? = null
    /**
     * Handed to the host with setSelectionListener, both at creation when visible and whenever
     * this page becomes visible, so the host always talks to the shown page.
     */
    private val viewStateListener = object : ViewStateListener {
        override fun onReady() {
            val positions = adapter.selectedPositions
            if (positions.size == 0) {
                showToast("您未选择任何数据")
                return
            }
            // Positions are turned into a comma-joined id string; for selected rows 0 and 2 with
            // ids a and b this gives "a,b". The size check above matters because reduce throws on
            // an empty list.
            val select =
                positions.map { orderList[it].order_id }
                    .reduce { acc, s -> "$acc,$s" }
            deleteOrders(select)
        }

        override fun onEnabledChanged(enabled: Boolean) {
            val positions = adapter.selectedPositions
            val nonSelectablePositions = adapter.nonSelectablePositions
            val itemCount = adapter.itemCount
            if (enabled) {
                // Adds every row not marked non-selectable and skips ones already present, so no
                // position appears twice; with 4 rows and row 1 non-selectable the set becomes 0,
                // 2, 3.
                for (i in 0 until itemCount) {
                    if (i !in nonSelectablePositions) {
                        if (!positions.contains(i))
                            positions.add(i)
                    }
                }
            } else {
                positions.clear()
            }
            adapter.notifyDataSetChanged()
        }

        override fun onHide() {
            // Pull-to-refresh is turned off so a refresh cannot replace orderList while positions
            // are selected.
            requireView().findViewById<SwipeRefreshLayout>(R.id.swiperefresh).isEnabled = false

            adapter.selectAll = true
            adapter.selectedPositions.clear()
            adapter.setSelectMode(true)
            val count = adapter.itemCount
            // Only view holders bound right now are found here; rows off screen return null and
            // get their state from notifyDataSetChanged below.
            for (i in 0 until count) {
                val viewHolder =
                    requireView().findViewById<RecyclerView>(R.id.recyclerview)
                        .findViewHolderForAdapterPosition(i) as AccidentListAdapter.ViewHolder?
                viewHolder?.apply {
                    checkBox.isChecked = false
                    checkBox.show()
                    swipeLayout.isSwipeEnabled = false
                }
            }
            adapter.notifyDataSetChanged()
        }

        override fun onRelease() {
            // Refresh comes back on only when selection ends, pairing with onHide.
            requireView().findViewById<SwipeRefreshLayout>(R.id.swiperefresh).isEnabled = true

            adapter.selectAll = false
            adapter.setSelectMode(false)
            val count = adapter.itemCount
            for (i in 0 until count) {
                val viewHolder =
                    requireView().findViewById<RecyclerView>(R.id.recyclerview)
                        .findViewHolderForAdapterPosition(i) as AccidentListAdapter.ViewHolder?
                viewHolder?.apply {
                    checkBox.isChecked = false
                    checkBox.visibility = View.GONE
                    swipeLayout.isSwipeEnabled = true
                }
            }
            adapter.notifyDataSetChanged()
        }

    }


    override fun createContentView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The inflater must not be null; the !! throws otherwise.
        return inflater!!.inflate(R.layout.fragment_vin_order, container, false)
    }

    private lateinit var adapter: AccidentListAdapter
    /**
     * One-based page to ask for next; it is raised before a scroll load and lowered again when
     * that load fails, so the same page is retried.
     */
    private var pageNumber = 1
    /**
     * Set once a later page comes back empty, which stops scroll loading until onFirstShow resets
     * it.
     */
    private var noMoreData = false

    /**
     * Handed to the adapter at construction; every change below is followed by an adapter notify
     * call so the shown rows stay in step.
     */
    var orderList = ArrayList<AccidentOrderListBean>()


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The host must be a MyOrderActivity or null; any other activity type makes this cast
        // throw.
        activity = getActivity() as MyOrderActivity?
        if (userVisibleHint) {
            activity?.apply {
                setSelectionListener(viewStateListener)
            }
        }

        // Must run before anything touches adapter, which is lateinit and set only inside
        // initViews3.
        initViews3()

        // The guard keeps a second onViewCreated from registering twice; onDestroyView undoes it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun receivedMsg(event: EventHolder.EventType) {
        when (event) {
            EventHolder.EventType.MESSAGE_COUNT -> {
                // Only a HashMap payload is looked at; anything else is ignored.
                val map = event.value as? HashMap<String, Any?> ?: return
                val action = map["a"] as String?
                if (action == "C2C_INS_QUERY_OUT" || action == "C2C_MTA_QUERY_HIS_FAILED") {
                    onFirstShow()
                }
            }
            else -> {
            }
        }
    }

    override fun onDestroyView() {
        // Unregistering with the view stops events from reaching onFirstShow, whose load path
        // calls requireView and would throw without a view.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroyView()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            activity?.apply {

                setSelectionListener(viewStateListener)
                // An empty list resets the host action bar, while a filled one cancels any edit
                // state left from another page.
                if (orderList.size == 0) {
                    resetActionBar()
                } else {
                    cancelEdit()
                }

            }
        }
    }

    override fun onFirstShow() {
        // While selecting no request is sent and paging is left as it is, so the selected
        // positions still match the shown rows.
        if (adapter.selectAll) return
        // Page 1 makes loadOrders replace orderList instead of appending to it.
        noMoreData = false
        pageNumber = 1
        loadOrders()
    }

    override fun onDestroy() {
        activity?.apply {
            // Cancels work LifecycleScopes keeps for the host activity.
            LifecycleScopes.cancelActivity(this)
        }
        super.onDestroy()
    }

    private fun initViews3() {
        requireView().findViewById<ImageView>(R.id.iv_icon)
            .setImageResource(R.drawable.maintanence_history_empty)
        requireView().findViewById<TextView>(R.id.tv_main).text =
            resources.getString(R.string.no_maintanance_query_history)
        // Stays hidden until a load leaves orderList empty.
        requireView().findViewById<RelativeLayout>(R.id.rl_no_record).hide()

        requireView().findViewById<TextView>(R.id.reload).onClick {
            // Retries the current pageNumber without resetting paging.
            loadOrders()
        }

        requireView().findViewById<SwipeRefreshLayout>(R.id.swiperefresh)
            .setColorSchemeResources(R.color.orange)
        requireView().findViewById<SwipeRefreshLayout>(R.id.swiperefresh).setOnRefreshListener {
            onFirstShow()
        }

        // Load the next page once the list has settled on its last item
        requireView().findViewById<RecyclerView>(R.id.recyclerview).addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (adapter.selectAll) return
                val lm =
                    requireView().findViewById<RecyclerView>(R.id.recyclerview).layoutManager as LinearLayoutManager
                // With 10 rows this is 9; when scrolling stops and the last visible position is 9,
                // pageNumber goes from its value to the next one and a load starts.
                val totalItemCount = lm.itemCount - 1
                val lastVisibleItem = lm.findLastVisibleItemPosition()

                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem == totalItemCount && !noMoreData) {
                    // Skipped while a pull-to-refresh is running, so a page request never overlaps
                    // a page-1 reload.
                    if (!requireView().findViewById<SwipeRefreshLayout>(R.id.swiperefresh).isRefreshing) {
                        pageNumber++
                        loadOrders()
                    }
                }

            }
        })

        // Needs the host set, which onViewCreated did just before calling this.
        adapter = AccidentListAdapter(activity!!, orderList)
        adapter.setDeleteOrderListener(object : AccidentListAdapter.DeleteOrderListener {
            override fun onDeleteOrder(order: String) {
                deleteOrders(order)
            }
        })
        val layoutManager = LinearLayoutManager(activity)

        requireView().findViewById<RecyclerView>(R.id.recyclerview).layoutManager = layoutManager
        adapter.setSelectCallback(this)
        adapter.setSwipeEnabled(true)
        requireView().findViewById<RecyclerView>(R.id.recyclerview).adapter = adapter

    }

    fun loadOrders() {
        // Pull-to-refresh stays disabled for the whole request and is turned back on in onNext or
        // onError.
        requireView().findViewById<NetHintView>(R.id.net_hint).showLoading()
        requireView().findViewById<SwipeRefreshLayout>(R.id.swiperefresh).isEnabled = false

        val param = HashMap<String, String>()
        param["page"] = pageNumber.toString() + ""
        ApiClient.postJson(
            false,
            ApiClient.TYPE_APP,
            "api/inception/order_authorized/insurance_order_list",
            param
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Subscriber<JsonObject>() {
                override fun onNext(jsonObject: JsonObject) {
                    // Answers are dropped when no host was ever set.
                    activity ?: return

                    requireView().findViewById<NetHintView>(R.id.net_hint).hide()
                    // Any answer ends the refresh, also a false status or a malformed one.
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swiperefresh).apply {
                        isRefreshing = false
                        isEnabled = true
                    }
                    try {
                        // A missing or malformed field throws and is caught below, which leaves
                        // the list unchanged. A later page with a false status or a malformed
                        // answer is asked for again on the next scroll.
                        val status = jsonObject.get("status")
                        if (!status.getAsBoolean()) {
                            // For example a failed page 3 moves pageNumber back to 2.
                            if (pageNumber > 1) pageNumber--
                            return
                        }
                        val data = jsonObject.getAsJsonArray("data")
                        val gson = Gson()
                        // The TypeToken keeps the element type so Gson builds
                        // AccidentOrderListBean objects.
                        val listType = object : TypeToken<ArrayList<AccidentOrderListBean>>() {}.type
                        val reportItems = gson.fromJson<ArrayList<AccidentOrderListBean>>(data.toString(), listType)
                        if (reportItems.size > 0) {
                            // Page 1 replaces the list and its non-selectable marks; later pages
                            // append, and the whole list is marked again.
                            if (pageNumber == 1) {
                                orderList.clear()
                                adapter.clearNonSelectable()
                            }
                            orderList.addAll(reportItems)
                            adapter.markNonSelectable(orderList)
                            adapter.notifyDataSetChanged()
                        } else if (pageNumber == 1) {
                            // An empty first page clears the list and leads to the empty-record
                            // view below.
                            orderList.clear()
                            adapter.clearNonSelectable()
                            adapter.notifyDataSetChanged()
                        } else if (reportItems.size <= 0) {
                            // An empty later page ends paging.
                            if (orderList.size > 0) {
                                // The toast shows once, since noMoreData then stops further scroll
                                // loads.
                                noMoreData = true
                                showToast("没有更多数据了")
                            }
                        }
                        // Reached after every parsed answer, also one with no items, so the empty
                        // view and action bar always follow the list size.
                        if (orderList.size == 0) {
                            requireView().findViewById<RelativeLayout>(R.id.rl_no_record).show()
                            activity!!.resetActionBar()
                        } else if (orderList.size > 0) {
                            requireView().findViewById<RelativeLayout>(R.id.rl_no_record).hide()
                            activity!!.exitEditMode()
                        }

                    } catch (e: Exception) {
                        if (pageNumber > 1) pageNumber--
                        showToast("加载失败")
                    }

                }

                override fun onError(error: Throwable) {
                    activity?.apply {
                        // Returns early when the host is closing or the view is gone, since the
                        // view lookups below would fail.
                        if (isFinishing) return
                        this@AccidentOrderListFragment.view?.findViewById<SwipeRefreshLayout>(R.id.swiperefresh) ?: return
                        requireView().findViewById<SwipeRefreshLayout>(R.id.swiperefresh).apply {
                            isRefreshing = false
                            isEnabled = true
                        }
                        requireView().findViewById<RelativeLayout>(R.id.rl_no_record).hide()
                        // With rows already shown the list is kept and the page is rolled back;
                        // with none a full bad-network view replaces it.
                        if (orderList.size > 0) {
                            if (pageNumber > 1) pageNumber--
                            requireView().findViewById<NetHintView>(R.id.net_hint).hide()
                            showToast("网络开小差了，请检查网络！")
                        } else
                            requireView().findViewById<NetHintView>(R.id.net_hint).showBadNetView()
                    }
                }

                // All state is updated in onNext and onError.
                override fun onCompleted() {

                }
            })
    }


    /**
     * Takes either one id from the adapter's swipe delete or a comma-joined id string from
     * onReady.
     */
    private fun deleteOrders(orders: String) {
        requireView().findViewById<NetHintView>(R.id.net_hint).showLoading()
        val param = HashMap<String, String>()
        param["orders"] = orders
        ApiClient.postJson(false, ApiClient.TYPE_APP, "api/inception/order_authorized/delete_insurance_order", param)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Subscriber<JsonObject>() {
                override fun onNext(jsonObject: JsonObject) {
                    requireView().findViewById<NetHintView>(R.id.net_hint).hide()
                    try {
                        // A missing or false status only hides the loading view; the list stays as
                        // it is and no message is shown.
                        if (jsonObject.has("status")) {
                            val status = jsonObject.get("status")
                            if (status.asBoolean) {
                                showToast("删除成功")
                                // Trailing empty parts are dropped, so "a,b," gives a and b.
                                val ids = orders.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                                for (id in ids) {
                                    val sz = orderList.size
                                    // The adapter is told before the row is removed so it still
                                    // sees the index; break is needed because removeAt shifts
                                    // later rows and sz is no longer valid. Ids not in the list
                                    // are skipped.
                                    for (i in 0 until sz) {
                                        if (orderList[i].order_id == id) {
                                            adapter.onItemRemoved(i)
                                            orderList.removeAt(i)
                                            break
                                        }
                                    }
                                }
                                activity!!.cancelEdit()
                                // The reload from page 1 happens only if adapter.selectAll is
                                // false by this point, since onFirstShow returns early otherwise.
                                onFirstShow()
                            }

                        }
                    } catch (e: Exception) {
                        showToast("删除失败")
                    }

                }

                override fun onError(error: Throwable) {
                    // The view may already be destroyed; requireView would throw there.
                    val v = this@AccidentOrderListFragment.view ?: return
                    v.findViewById<NetHintView>(R.id.net_hint).hide()
                    showToast("删除失败")
                }

                // Nothing is left to do here; onNext and onError already reset the loading view.
                override fun onCompleted() {

                }
            })
    }

}
