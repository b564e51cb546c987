/*
 * Shows a paged list of push messages filtered by a business key from the launching intent, with
 * pull-to-refresh, paging as the user scrolls, and a multi-select edit mode for deleting.
 * loadMessages posts the current page, converts the reply with MessageListResultConverter and
 * appends it to MessageAdapter. It shares the loading, noMoreData and page fields with the scroll
 * listener, so at most one request is in flight. Edit mode sets adapter.isRefreshing so paging
 * pauses, and the adapter's selected positions are joined into one deleteMessages call, which
 * reloads from page one on success.
 */
package com.ralrevel.toc.module.message

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.privetor.activity.NoFragmentActivity
import com.privetor.activity.R
import com.privetor.adapter.MessageAdapter
import com.privetor.api.ApiClient
import com.privetor.component.NetHintView
import com.privetor.component.ToggleListener
import com.privetor.data.MessageInfo
import com.privetor.data.MessageListResultBean
import com.privetor.data.ResultInfo
import com.google.gson.JsonObject

import rx.functions.Action1
import rx.functions.Func1

class MessageListActivity : NoFragmentActivity(), ToggleListener, MessageAdapter.Host {

    companion object {
        /**
         * Number of rows from the end at which scrolling fetches the next page, kept in the
         * companion so all instances share it. Example: with 40 rows loaded and last visible index
         * 34, 34 + 6 = 40 >= 40, so the next page is requested.
         */
        private var prefetchDistance = 6
    }

    private var adapter: MessageAdapter? = null
    private var deleteButton: TextView? = null
    private var selectAllButton: TextView? = null
    private var confirmDeleteButton: TextView? = null
    /**
     * True between enterEditMode and exitEditMode; it decides whether the right1 button enters or
     * leaves edit mode and whether onPause must leave it.
     */
    private var editing = false
    /**
     * Tracks the select-all button state and is reset whenever edit mode is entered or left.
     */
    private var allSelected = false
    /**
     * Set when a request starts and cleared in both response callbacks; a second load is refused
     * while it is true.
     */
    private var loading = false
    /**
     * Set once a page returns fewer than pageSize rows, which stops scroll paging until the next
     * full reload; cleared on refresh and on request failure so paging can be retried.
     */
    private var noMoreData = false
    /**
     * Next page number to request; reset to 1 on a full reload and advanced only after a page is
     * appended.
     */
    private var page = 1
    /**
     * Compared against each page's size. For example, a 45-message list arrives as pages of 20, 20
     * and 5, and the 5-row page ends paging.
     */
    private val pageSize = 20
    /**
     * Sent as business_key with each list request and matched against incoming broadcast types;
     * read from the msg_keys extra, or empty if that extra is absent.
     */
    private var businessKey = ""
    /**
     * Holds only the rows of the latest response; the adapter keeps the accumulated list.
     */
    private var messages: MutableList<MessageInfo> = arrayListOf()

    /**
     * Reloads from page one when the broadcast's BROADCAST_MSG_TYPE extra is found in businessKey;
     * contains is a substring test, so a type text anywhere inside the key string counts as a
     * match.
     */
    private val msgReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val msgType = intent.getStringExtra("BROADCAST_MSG_TYPE")
            if (businessKey.contains(msgType)) {
                loadMessages(false)
            }
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sys_msg)

        // The activity handles clicks for the back icon, the reload action and, through initViews,
        // the header and confirm buttons, all dispatched in onClick.
        findViewById<ImageButton>(R.id.icon1).setOnClickListener(this)
        findViewById<NetHintView>(R.id.net_hint).setBadReloadClick(this)
        findViewById<TextView>(R.id.title).text = intent.getStringExtra("title")
        hideCountLayout()
        findViewById<SwipeRefreshLayout>(R.id.swiperefresh).setColorSchemeResources(R.color.orange)
        // Pull-to-refresh always reloads from page one; loadMessages stops the spinner and returns
        // if a request is already in flight.
        findViewById<SwipeRefreshLayout>(R.id.swiperefresh).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                loadMessages(false)
            }
        })

        findViewById<RecyclerView>(R.id.message_list).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                synchronized(this) {
                    // The adapter's isRefreshing flag is true while edit mode is active, so no
                    // page is fetched while the user is selecting rows.
                    if (adapter!!.isRefreshing) return
                    val listView = findViewById<RecyclerView>(R.id.message_list)
                    val layoutManager = listView.layoutManager as LinearLayoutManager
                    val totalItemCount = layoutManager.itemCount
                    val lastVisibleItem = layoutManager.findLastVisibleItemPosition()
                    // All three conditions are needed: paging stops after a short page, waits for
                    // the current request to finish, and fires only within prefetchDistance rows
                    // of the end.
                    if (!noMoreData && !loading && lastVisibleItem + prefetchDistance >= totalItemCount) {
                        loadMessages(true)
                    }
                }
            }
        })
        businessKey = intent.getStringExtra("msg_keys") ?: ""
        // The adapter must exist before the loadMessages call below, because the reload path calls
        // it synchronously through !!.
        this.adapter = MessageAdapter(this)
        val layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.message_list).layoutManager = layoutManager
        // Selection toggles come back through onToggled, and item clicks and deletes come back
        // through this activity as MessageAdapter.Host.
        adapter!!.setSelectListener(this)
        adapter!!.setSwipeEnabled(true)
        adapter!!.hideHeader()
        adapter!!.hideFooter()
        adapter!!.enableLoadMore()
        adapter!!.setItemClickListener(this)
        findViewById<RecyclerView>(R.id.message_list).adapter = adapter

        val mLocalBroadcastManager = LocalBroadcastManager.getInstance(applicationContext)
        val filter = IntentFilter("BROADCAST_MSG_TYPE")
        // Unregistered from the same application-context manager in onDestroy.
        mLocalBroadcastManager.registerReceiver(msgReceiver, filter)
        // initViews sets the button fields that the load and delete callbacks later use with !!.
        initViews()
        loadMessages(false)
    }

    private fun initViews() {
        // Both header buttons start hidden; showListView reveals the delete button once a page
        // with rows arrives, and enterEditMode reveals select-all.
        deleteButton = findViewById<View>(R.id.right1) as TextView
        selectAllButton = findViewById<View>(R.id.icon3) as TextView
        selectAllButton!!.text = "全选"
        deleteButton!!.text = "删除"
        deleteButton!!.setTextColor(resources.getColor(R.color.text2))
        deleteButton!!.setOnClickListener(this)
        selectAllButton!!.setOnClickListener(this)
        selectAllButton!!.setTextColor(resources.getColor(R.color.text2))
        selectAllButton!!.visibility = View.GONE

        confirmDeleteButton = findViewById<View>(R.id.confirmDelete) as TextView
        confirmDeleteButton!!.text = "删除"
        // The text4 background marks the confirm button as having nothing selected; onToggled
        // switches it to orange when a selection exists.
        confirmDeleteButton!!.setBackgroundResource(R.color.text4)
        confirmDeleteButton!!.setOnClickListener(this)

        deleteButton!!.visibility = View.GONE

        val noRecord = findViewById<RelativeLayout>(R.id.rl_no_record)
        noRecord.visibility = View.GONE
    }

    /**
     * 广播消息已读
     */
    private fun broadcastReadMessages() {
        // Sent after every successful list load, including an empty one; the action string is also
        // repeated as the BORADCAST_EXTRA_TYPE extra.
        val intent = Intent("com.privetor.BORADCAST_READ_MSG")
        val mLocalBroadcastManager = LocalBroadcastManager.getInstance(applicationContext)
        intent.putExtra("BORADCAST_EXTRA_TYPE", "com.privetor.BORADCAST_READ_MSG")
        mLocalBroadcastManager.sendBroadcast(intent)//发送广播
    }

    /**
     * 消息数量变化的回调
     * 没有数据时显示空view，隐藏全选和删除按钮
     */
    override fun onDataCountChanged(selectedCount: Int) {
        // Only a count of zero changes the screen; any other count leaves the views as they are.
        when (selectedCount) {
            0 -> showEmptyView2()
            else -> {
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.icon1 -> finish()
            R.id.reload -> loadMessages(false)

            // Toggles edit mode, setting adapter.isRefreshing to match editing so the scroll
            // listener pauses paging while rows are being selected.
            R.id.right1 -> {
                if (editing) {
                    adapter!!.isRefreshing = false
                    exitEditMode()
                } else {
                    if (adapter == null)
                        return
                    enterEditMode()
                    adapter!!.isRefreshing = true
                }
            }

            // Select-all switches between selecting every adapter row and clearing the selection,
            // swapping the label between the select_all and reset strings.
            R.id.icon3 -> if (!allSelected) {
                selectAll(true)
                selectAllButton!!.text = resources.getString(R.string.reset)
                allSelected = true
            } else {
                selectAllButton!!.text = resources.getString(R.string.select_all)
                selectAll(false)
                allSelected = false
            }

            R.id.confirmDelete -> {
                // Builds a comma-separated id list from the selected positions: positions [0, 2]
                // holding ids 5 and 9 give "5,9". The flag keeps the comma off the first id.
                var recordId = ""
                val selectMessagesPostion = adapter!!.getSelectedPositions()
                val messages = adapter!!.getMessages() as ArrayList<MessageInfo>
                val selectMessagesPostionLength = selectMessagesPostion.size
                var flag = true
                for (i in 0 until selectMessagesPostionLength) {
                    if (flag) {
                        flag = false
                    } else {
                        recordId += ","
                    }
                    val position = selectMessagesPostion[i]
                    recordId += messages[position].id
                }
                // The join runs first, so with no selection recordId stays empty and the toast is
                // shown instead of sending a request.
                if (selectMessagesPostion.size == 0) {
                    showToast("请选择至少一项删除")
                    return
                }
                // Status "-1" with position -1 marks a batch delete. Edit mode is left at once,
                // and deleteMessages leaves it again and reloads on success.
                deleteMessages("-1", recordId, -1)
                exitEditMode()
            }
            else -> {
            }
        }
    }

    /**
     * 全选的选择
     */
    private fun selectAll(toSelect: Boolean) {
        // The adapter's own selected-position list is changed in place, and notifyDataSetChanged
        // makes the rows show it. Adding only missing indices avoids duplicates: with [1] selected
        // and 3 rows, the list becomes [1, 0, 2].
        val selectMessagesPoistion = adapter!!.getSelectedPositions()
        val from = 0
        val to = adapter!!.getMessages().size
        if (toSelect) {
            for (i in from until to) {
                if (!selectMessagesPoistion.contains(i)) {
                    selectMessagesPoistion.add(i)
                }
            }
        } else {
            selectMessagesPoistion.clear()
        }
        adapter!!.notifyDataSetChanged()
    }

    /**
     * Hides the back icon and disables pull-to-refresh while selecting, and starts with an empty
     * selection and the select-all label.
     */
    private fun enterEditMode() {
        findViewById<View>(R.id.icon1).visibility = View.GONE
        val swipe = findViewById<SwipeRefreshLayout>(R.id.swiperefresh)
        swipe.isEnabled = false

        allSelected = false
        selectAllButton!!.text = "全选"
        selectAllButton!!.visibility = View.VISIBLE
        selectAllButton!!.setOnClickListener(this)
        adapter!!.getSelectedPositions().clear()
        adapter!!.setEditMode(true)
        editing = true
        confirmDeleteButton!!.visibility = View.VISIBLE
        deleteButton!!.text = "取消"
        // Visible holders are updated directly so their checkboxes and swipe state change at once.
        // findViewHolderForAdapterPosition gives null for rows not laid out, and
        // notifyDataSetChanged then rebinds the rest.
        for (i in 0 until adapter!!.messages.size) {
            val holder = findViewById<RecyclerView>(R.id.message_list).findViewHolderForAdapterPosition(i) as MessageAdapter.ViewHolder?
            if (holder != null && holder.selectBox != null) {
                val askToClearBox = holder.selectBox
                askToClearBox.isChecked = false
                askToClearBox.visibility = View.VISIBLE
                holder.swipeLayout.setSwipeEnabled(false)
            }
        }
        adapter!!.notifyDataSetChanged()
    }

    /**
     * Undoes enterEditMode; the delete button is shown only if the adapter still has rows.
     */
    private fun exitEditMode() {
        val swipe = findViewById<SwipeRefreshLayout>(R.id.swiperefresh)
        swipe.isEnabled = true
        findViewById<View>(R.id.icon1).visibility = View.VISIBLE

        allSelected = false
        selectAllButton!!.visibility = View.GONE
        adapter!!.setEditMode(false)
        editing = false
        confirmDeleteButton!!.visibility = View.GONE
        deleteButton!!.text = "删除"
        if (adapter!!.messages.size == 0) {
            deleteButton!!.visibility = View.GONE
        } else {
            deleteButton!!.visibility = View.VISIBLE
        }

        for (i in 0 until adapter!!.messages.size) {
            val holder = findViewById<RecyclerView>(R.id.message_list).findViewHolderForAdapterPosition(i) as MessageAdapter.ViewHolder?
            if (holder != null && holder.selectBox != null) {
                val askToClearBox = holder.selectBox
                askToClearBox.isChecked = false
                askToClearBox.visibility = View.GONE
                holder.swipeLayout.setSwipeEnabled(true)
            }
        }

        adapter!!.notifyDataSetChanged()
    }

    /**
     * Called by the adapter as its select listener. The confirm button turns orange when at least
     * one row is selected and goes back to text4 when none is.
     */
    override fun onToggled(checked: Boolean) {
        if (checked) {
            selectAllButton!!.text = "重置"
            allSelected = true
        } else {
            allSelected = false
            selectAllButton!!.text = "全选"
        }
        if (adapter!!.getSelectedPositions().size == 0) {
            confirmDeleteButton!!.setBackgroundResource(R.color.text4)
        } else {
            confirmDeleteButton!!.setBackgroundResource(R.color.orange)
        }
    }


    private fun hideCountLayout() {
        findViewById<LinearLayout>(R.id.ll_count).visibility = View.GONE
    }

    /**
     * Touches only the delete button and the empty placeholder; select-all visibility is left to
     * edit mode.
     */
    private fun showListView() {
        deleteButton!!.visibility = View.VISIBLE
        val noRecord = findViewById<RelativeLayout>(R.id.rl_no_record)
        noRecord.visibility = View.GONE
    }

    /**
     * 显示空view
     */
    private fun showEmptyView2() {
        deleteButton!!.visibility = View.GONE
        val noRecord = findViewById<RelativeLayout>(R.id.rl_no_record)
        noRecord.visibility = View.VISIBLE
        selectAllButton!!.visibility = View.GONE
        val left1 = findViewById<ImageButton>(R.id.icon1)
        left1.visibility = View.VISIBLE
    }

    /**
     * Called from the load error path when the adapter holds no rows; the placeholder is hidden so
     * only the network error view shows.
     */
    fun showNetError() {
        deleteButton!!.visibility = View.GONE
        val noRecord = findViewById<RelativeLayout>(R.id.rl_no_record)
        noRecord.visibility = View.GONE
        findViewById<NetHintView>(R.id.net_hint).showBadNetView()
    }

    /**
     * Leaves edit mode when the activity is paused, so it comes back in normal browsing state.
     */
    override fun onPause() {
        super.onPause()
        if (editing) {
            exitEditMode()
        }
    }

    override fun finish() {
        // The caller receives RESULT_OK whenever the screen closes through finish.
        setResult(Activity.RESULT_OK)
        super.finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        val mLocalBroadcastManager = LocalBroadcastManager.getInstance(applicationContext)//获取本地广播实例
        mLocalBroadcastManager.unregisterReceiver(msgReceiver) //注销本地广播
    }


    /**
     * 加载消息数据
     * loadMore为true时加载下一页，否则从第一页重新加载
     */
    private fun loadMessages(loadMore: Boolean) {
        val params = HashMap<String, String>()
        // A full reload drops both the last page and the adapter rows before requesting page 1.
        if (!loadMore) {
            val swipe = findViewById<SwipeRefreshLayout>(R.id.swiperefresh)
            // A pull that arrives while a request is in flight is dropped and its spinner stopped.
            // Swipe is disabled once the reload starts, so a reload cannot start a second pull.
            if (loading) {
                swipe.isRefreshing = false
                return
            }
            // Both response callbacks turn swipe back on after a 100 ms delay rather than at once.
            swipe.isEnabled = false
            page = 1
            loading = true
            noMoreData = false
            messages.clear()
            adapter!!.clearMessages()
        } else {
            if (loading)
                return
            loading = true
            // Hides the recent hint while the next page is fetched; it is shown again if this page
            // turns out to be the last.
            adapter!!.setShowRecentHint(false)
        }
        findViewById<NetHintView>(R.id.net_hint).showLoading()
        params.put("business_key", businessKey)
        // is_read is always sent as "yes", and each successful load is followed by
        // broadcastReadMessages.
        params.put("is_read", "yes")
        params.put("page", page.toString())

        ApiClient.postAdJson(false, ApiClient.TYPE_USER, "api/push/get_msg_record", params)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .map(MessageListResultConverter)
                .subscribe(object : Action1<MessageListResultBean> {
                    override fun call(result: MessageListResultBean?) {
                        // Runs for every reply, so the loading hint is hidden and loading is
                        // cleared even when the result code is not "2000".
                        findViewById<NetHintView>(R.id.net_hint).visibility = View.GONE
                        loading = false
                        if (!loadMore) {
                            val swipe = findViewById<SwipeRefreshLayout>(R.id.swiperefresh)
                            swipe.isRefreshing = false
                            findViewById<SwipeRefreshLayout>(R.id.swiperefresh).postDelayed({
                                val swipe = findViewById<SwipeRefreshLayout>(R.id.swiperefresh)
                                swipe.isEnabled = true
                            }, 100)
                        }
                        // A null result or any code other than "2000" changes nothing further;
                        // after a full reload the list then stays empty.
                        if (result != null && "2000" == result.code) {

                            messages = result.convert2MessageInfgoList()
                            // An empty page on an empty list shows the placeholder. An empty page
                            // after earlier rows falls through, appends nothing and, being shorter
                            // than pageSize, ends paging.
                            if (messages.size == 0 && adapter!!.messages.size == 0) {
                                showEmptyView2()
                                if (loadMore) {
                                    adapter!!.setShowRecentHint(true)
                                    noMoreData = true
                                }
                                deleteButton!!.visibility = View.GONE
                                broadcastReadMessages()
                                return
                            }
                            deleteButton!!.visibility = View.VISIBLE
                            showListView()

                            adapter!!.appendMessages(messages)
                            // page advances only after rows are appended, so a failed request
                            // retries the same page.
                            page++
                            adapter!!.hideFooter()
                            // A short page ends paging: for example, 7 rows is fewer than 20, so
                            // noMoreData is set and scroll paging stops.
                            if (messages.size < pageSize) {
                                adapter!!.setShowRecentHint(true)
                                noMoreData = true
                            } else {
                                noMoreData = false
                            }
                            // Passes the adapter's total row count, so the empty view appears only
                            // when no rows are held at all.
                            onDataCountChanged(adapter!!.messages.size)
                            broadcastReadMessages()
                        }
                    }
                }, object : Action1<Throwable> {
                    override fun call(throwable: Throwable) {
                        throwable.printStackTrace()
                        loading = false
                        // Clearing noMoreData lets the next scroll near the end retry the request.
                        noMoreData = false
                        val swipe = findViewById<SwipeRefreshLayout>(R.id.swiperefresh)
                        swipe.isRefreshing = false
                        // With rows already shown, the failure only shows a toast; with none,
                        // showNetError replaces the list with the network error view.
                        if (adapter!!.messages.size > 0) {
                            findViewById<NetHintView>(R.id.net_hint).visibility = View.GONE
                            showToast(resources.getString(R.string.network_loading_fail))
                        } else {
                            showNetError()
                        }
                        // Swipe is re-enabled after 100 ms on every failure, including a load-more
                        // failure where it was never disabled.
                        findViewById<SwipeRefreshLayout>(R.id.swiperefresh).postDelayed({
                            val swipe = findViewById<SwipeRefreshLayout>(R.id.swiperefresh)
                            swipe.isEnabled = true
                        }, 100)
                    }
                })
    }

    /**
     * 删除消息
     */
    override fun deleteMessages(status: String, recordId: String, position: Int) {
        // A position of -1 marks a batch delete; any other position is a single row that is
        // removed from the adapter on success.
        val params = HashMap<String, String>()

        params.put("record_id", recordId)
        params.put("status", status)

        findViewById<NetHintView>(R.id.net_hint).showHint("删除中")
        ApiClient.postAdJson(false, ApiClient.TYPE_USER, "api/push/update_msg_status", params)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .filter(object : Func1<JsonObject, Boolean> {
                    override fun call(result: JsonObject): Boolean {
                        findViewById<NetHintView>(R.id.net_hint).visibility = View.GONE
                        return status.equals("-1", ignoreCase = true)
                    }
                })
                .map(ResultInfoConverter)
                .subscribe(object : Action1<ResultInfo> {
                    override fun call(resultInfo: ResultInfo) {
                        if ("2000" == resultInfo.code) {
                            showToast(resources.getString(R.string.success_delete))
                            // A batch delete leaves edit mode, while a single delete removes its
                            // row at once; both then reload from page one.
                            if (position == -1) {
                                exitEditMode()
                            } else {
                                adapter!!.removeMessage(position)
                            }
                            loadMessages(false)
                        } else {
                            showToast(resources.getString(R.string.fail_delete))
                        }
                    }
                }, object : Action1<Throwable> {
                    override fun call(throwable: Throwable) {
                        // Only a failure with status "-1" shows a toast, and the hint is hidden in
                        // every case.
                        if (status.equals("-1", ignoreCase = true)) {
                            showToast(resources.getString(R.string.network_loading_fail))
                        }
                        findViewById<NetHintView>(R.id.net_hint).visibility = View.GONE
                    }
                })
    }
}
