/*
 * Shows the user's points history as a paged list with pull-to-refresh and load-more. onCreate
 * sets up the title bar and then calls setupList, which binds rows through PointDetailConverter
 * and sends both gestures to loadData. loadData keeps the next page number in page, resets it on
 * refresh and advances it only after a successful response. It then either replaces or appends the
 * list content.
 */
package com.ralrevel.toc.module.integral

import android.os.Bundle
import com.privetor.activity.NoFragmentActivity
import com.privetor.activity.R
import com.privetor.adapter.baseAdapter.SimpleListAdapter
import com.privetor.api.ApiClient
import com.privetor.component.refresh.interfaces.OnLoadMoreListener
import com.privetor.component.refresh.interfaces.OnRefreshListener
import com.privetor.data.JsonArrayInfo
import com.privetor.data.integral.PointDetailInfo
import com.privetor.net.HttpHelper
import com.ralrevel.toc.util.StringUtils
import kotlinx.android.synthetic.main.activity_point_detail.*
import org.jetbrains.anko.sdk25.coroutines.onClick

class PointDetailActivity : NoFragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_point_detail)
        setupTitleBar("积分明细", R.drawable.left_arrow, 0)
        // The title bar's left icon closes the screen.
        icon1.onClick {
            finish()
        }
        setupList()
    }

    private fun setupList() {

        val adapter = SimpleListAdapter<PointDetailInfo>(this).setLayoutId(R.layout.item_point_detail).setConverter(PointDetailConverter)

        // Refresh passes true and load-more passes false. In loadData that flag decides whether
        // page restarts at 1 and whether results replace or extend the list.
        detail_list.setAdapter(adapter)
                .removeFooterView()
                .setLoadMoreListener(object : OnLoadMoreListener {
                    override fun LoadMore() {
                        loadData(false)
                    }
                })
                .setRefreshListener(object : OnRefreshListener {
                    override fun onRefresh() {
                        loadData(true)
                    }
                })
                .reload()

    }


    /**
     * This is the page number the next request asks for. For example, a refresh requests 1 and
     * leaves 2, and a load-more then requests 2 and leaves 3. A failed load leaves it unchanged,
     * so the same page is requested again.
     */
    private var page = 1

    private fun loadData(isRefresh: Boolean) {
        if (isRefresh) {
            page = 1
        }
        HttpHelper.newRequest(this)
                .addParams(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
                .addParam("page", page.toString())
                .setUrl("score/User_authorized/score_list")
                .get(object : HttpHelper.ResultCallback<JsonArrayInfo<PointDetailInfo>>() {
                    override fun onSuccess(info: JsonArrayInfo<PointDetailInfo>?) {
                        if (HttpHelper.isSuccess(info)) {
                            page++
                            val data = info!!.data
                            // A refresh replaces the rows and scrolls back to the first one, while
                            // load-more adds the new rows to the end.
                            if (isRefresh) {
                                detail_list.setData(data)
                                detail_list.listView.setSelection(0)
                            } else {
                                detail_list.appendData(data)
                            }
                        } else {
                            // A rejected response switches the list to its error state only on
                            // refresh. On load-more the loaded rows stay and only a message
                            // appears. That message is the server's msg, or the generic
                            // network-error string when msg is empty.
                            if (isRefresh) {
                                detail_list.onNetworkError()
                            }
                            if (StringUtils.isEmpty(info!!.msg)) {
                                showWarning(R.string.network_error)
                            } else {
                                showToast(info.msg)
                            }

                        }
                    }

                    // Transport failures put the list into its error state on refresh and on
                    // load-more alike, whatever isRefresh is.
                    override fun onFailed(e: String?) {
                        super.onFailed(e)
                        detail_list.onNetworkError()
                    }
                })
    }
}
