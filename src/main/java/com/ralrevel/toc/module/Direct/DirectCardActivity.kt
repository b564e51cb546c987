/*
 * Shows a paged list of direct-inspect car listings from a server endpoint, filtered by brand,
 * series, model and source taken from the launching intent. onCreate fills the filters once, then
 * setupList binds each DirectListBean to a row and routes the list's refresh and load-more
 * callbacks into loadList. loadList sends the filters plus the current page, and on success
 * advances the page and replaces or appends rows. On failure it shows the server message or a
 * generic network error. The page counter is shared by both callbacks, and a refresh resets it to
 * 1.
 */
package com.ralrevel.toc.module.Direct

import com.privetor.util.ImageUtils

import android.os.Bundle
import android.view.View
import android.widget.ImageView

import com.privetor.activity.NoFragmentActivity
import com.privetor.activity.R
import com.privetor.activity.webview.SimpleWebViewActivity
import com.privetor.adapter.baseAdapter.RBAdapter
import com.privetor.adapter.holder.ViewHolderHelper
import com.privetor.adapter.holder.ItemConverter
import com.privetor.net.HttpHelper
import com.branerio.library.interfaces.LoadMoreListener
import com.branerio.library.interfaces.RefreshListener
import com.privetor.data.JsonArrayInfo
import com.privetor.data.direct.DirectListBean
import com.privetor.api.ApiClient
import com.ralrevel.toc.util.StringUtils
import com.ralrevel.toc.util.intentExtra
import kotlinx.android.synthetic.main.activity_direct_card.*
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.startActivity

class DirectCardActivity : NoFragmentActivity() {

    /**
     * Filter parameters written once in onCreate; loadList copies them into a new map for every
     * request, so each request starts from the same filters.
     */
    private val queryMap = HashMap<String, String>()


    /**
     * The next page to request. A refresh resets it to 1, and it is incremented only after a
     * successful response, so a failed load-more asks for the same page again. Example: after the
     * refresh loads page 1, page is 2, and the next load-more requests page 2.
     */
    private var page = 1


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_direct_card)
        setupTitleBar(intentExtra("title", "专场"),R.drawable.left_arrow, 0)
        (findViewById(R.id.rl_back) as View).onClick {
            finish()
        }
        // Missing ids default to "0" and car_source defaults to an empty string, so all four keys
        // are always sent.
        queryMap["brand_id"] = intentExtra("brand_id", "0")
        queryMap["series_id"] = intentExtra("series_id", "0")
        queryMap["model_id"] = intentExtra("model_id", "0")
        queryMap["car_source"] = intentExtra("car_source", "")
        setupList()
    }

    private fun setupList() {
        val adapter = RBAdapter<DirectListBean>(this).setLayoutId(R.layout.direct_list_item).setConverter(object : ItemConverter<DirectListBean> {
            override fun convert(holder: ViewHolderHelper, item: DirectListBean) {
                ImageUtils.load(item.pic_url, holder.getView(R.id.iv_favorite) as ImageView, ImageUtils.DisplayOptionsFactory.forResource(R.drawable.image_replace))
                holder.setText(R.id.tv_name, item.title)
                holder.setText(R.id.tv_info, item.reg_date + "上牌/" + item.mile_age + "万公里/" + item.city_name)
                holder.setText(R.id.date, item.post_time)
                holder.setText(R.id.tv_price, item.price + "万")
                holder.itemView.onClick {
                    // Tapping a row opens the item's url in the web view activity.
                    startActivity<SimpleWebViewActivity>("url" to item.url)
                }

            }
        })
        // refresh() starts the first load through onRefresh, so page 1 is fetched without a
        // separate call here.
        refresh_list
                .setAdapter(adapter).setLoadMoreListener(object : LoadMoreListener {
                    override fun onLoadMore() {
                        loadList(false)
                    }
                }).setRefreshListener(object : RefreshListener {
                    override fun onRefresh() {
                        loadList(true)
                    }
                }).refresh()
    }

    private fun loadList(refresh: Boolean) {
        if (refresh) {
            page = 1
        }
        val map = HashMap<String, String>()
        map.putAll(queryMap)

        // The current page is added as a separate "page" parameter next to the copied filters.
        HttpHelper.newRequest(this).params(map).param("page", page.toString())
                .url(ApiClient.getHost(ApiClient.DEFAULT_HOST))
                .url("util/direct_inspect_car/list")
                .execute(object : HttpHelper.ResultCallback<JsonArrayInfo<DirectListBean>>() {
                    override fun onSuccess(entity: JsonArrayInfo<DirectListBean>?) {

                        if (HttpHelper.isSuccess(entity)) {
                            // The page advances only here, after a successful response.
                            page++
                            val data = entity!!.data
                            // A refresh replaces the shown rows with the fetched data, while a
                            // load-more appends to them.
                            if (refresh) {
                                refresh_list.setData(data)
                            } else {
                                refresh_list.appendData(data)
                            }
                        } else {
                            // onLoadFailed is called only for a refresh; a failed load-more goes
                            // straight to the message.
                            if (refresh) {
                                refresh_list.onLoadFailed()
                            }
                            // The server's msg is preferred; when it is null or empty, the generic
                            // network-error string is shown as a toast.
                            if (StringUtils.isEmpty(entity?.msg)) {
                                showToast(getString(R.string.network_error))
                            } else {
                                showMessage(entity!!.msg)
                            }
                        }
                    }

                    // Transport failures follow the same rules as an unsuccessful response, using
                    // s as the message.
                    override fun onFailed(s: String?) {
                        super.onFailed(s)
                        if (refresh) {
                            refresh_list.onLoadFailed()
                        }
                        if (StringUtils.isEmpty(s)) {
                            showToast(getString(R.string.network_error))
                        } else {
                            showMessage(s!!)
                        }
                    }
                })
    }
}
