/*
 * Shows points-shop goods matching one score filter in a two-column grid with pull-to-refresh and
 * load-more. newInstance stores the filter in the arguments, and onFirstShow reads it back on
 * every load to send as the score parameter. The refresh listener resets page to 1 before calling
 * onFirstShow, and load-more calls it with the current page. On success, page 1 replaces the grid
 * while later pages append, and then page advances. bindItemData fills each cell and opens the
 * goods detail screen when the cell is tapped.
 */
package com.ralrevel.toc.module.integral

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import com.privetor.activity.R
import com.privetor.adapter.baseAdapter.RBAdapter
import com.privetor.adapter.holder.ViewHolderHelper
import com.privetor.api.ApiClient
import com.privetor.component.refresh.TopicFooterLayout
import com.privetor.data.JsonObjectInfo
import com.privetor.data.integral.PointShopInfo
import com.privetor.data.integral.PointShopInfo.GoodsBean
import com.privetor.data.integral.PointShopInfo.GoodsFilterScore
import com.privetor.fragment.BaseFragment
import com.privetor.net.HttpHelper
import com.privetor.util.AnalyticsTracker
import com.ralrevel.toc.util.ToastUtil
import com.ralrevel.toc.util.loadCircleImage
import com.ralrevel.toc.util.replaceFooterLayout
import com.branerio.library.RefreshLayout
import com.branerio.library.interfaces.LoadMoreListener
import com.branerio.library.interfaces.RefreshListener
import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.backgroundColor

class PointListFragment : BaseFragment() {
    /**
     * Set to true at the start of each request and back to false in both callbacks. This class
     * writes it but never reads it.
     */
    var isLoading: Boolean = true

    private lateinit var refreshLayout: RefreshLayout
    /**
     * The adapter is built on the first read of rbAdapter, which happens in createContentView once
     * context is available.
     */
    private val adapterLazy = lazy {
        RBAdapter<GoodsBean>(context).setLayoutId(R.layout.item_hot_change)
                .setConverter(::bindItemData)
    }
    private val rbAdapter: RBAdapter<GoodsBean>
        get() = adapterLazy.value

    private fun bindItemData(holder: ViewHolderHelper, goodsBean: GoodsBean) {
        holder.getView<ImageView>(R.id.iv_goods).loadCircleImage(goodsBean.small_pic)
        holder.setText2(R.id.label_1, goodsBean.name)
        holder.setText2(R.id.price, "${goodsBean.cost}积分")
        holder.getView<TextView>(R.id.tv_action).let {
            // Status 1 shows the exchange label with its button background. Any other status value
            // shows the sold-out label and the other background.
            if (goodsBean.status == 1) {
                it.text = "马上兑"
                it.setBackgroundResource(R.drawable.button_24dp_orange)
            } else {
                it.text = "已抢光"
                it.setBackgroundResource(R.drawable.button_17dp_cccccc)
            }
        }
        // Tapping a cell logs an analytics event and opens GoodsDetailActivity with the goods id
        // under the "id" extra.
        holder.getItemView().setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                AnalyticsTracker.reportKeyValueEvent("进入积分商城商品详情页", "来源", "积分商城")
                requireActivity().startActivity<GoodsDetailActivity>("id" to goodsBean.id)
            }

        })
    }

    companion object {

        /**
         * The filter is stored under "filter_score", the same key that onFirstShow reads back.
         */
        fun newInstance(info: GoodsFilterScore): PointListFragment {
            PointListFragment().let {
                it.arguments = Bundle().apply { putParcelable("filter_score", info) }
                return it
            }
        }
    }

    override fun createContentView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {

        // Because of context!!, the view can only be created while the fragment has a context.
        refreshLayout = RefreshLayout(context!!)
                .setRefreshListener(RefreshListener {
                    page = 1
                    onFirstShow()
                })
                .setLoadMoreListener(LoadMoreListener { onFirstShow() })
                .setLayoutManager(GridLayoutManager(context, 2))
                .replaceFooterLayout(TopicFooterLayout(context))
                .setAdapter(rbAdapter)
        refreshLayout.tag = "refreshLayout"
        refreshLayout.recyclerView.apply {
            this.backgroundColor = Color.WHITE
            // Only the left side of the grid gets a 15dp inset.
            setPadding(context.dip(15), 0, 0, 0)
        }
        return refreshLayout
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }


    /**
     * This is the next page to request. It is reset to 1 only by the refresh listener and
     * incremented only after a successful load. For example, the first load asks for page 1 and
     * leaves 2, and load-more then asks for 2 and leaves 3. A failure leaves it unchanged, so the
     * retry asks for the same page again.
     */
    private var page = 1

    override fun onFirstShow() {
        isLoading = true
        // If the argument is missing, the score parameter falls back to "0", and each request asks
        // for 20 items.
        val filterScore = arguments?.getParcelable<GoodsFilterScore>("filter_score")
        // The refresh indicator is switched on for every load, including load-more.
        refreshLayout.swipeRefreshLayout.isRefreshing = true
        HttpHelper.newRequest(this).addParams(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
                .setUrl("score/market/goods_list")
                .addParam("page", page.toString())
                .addParam("page_size", "20")
                .addParam("score", filterScore?.value ?: "0")
                .get(object : HttpHelper.ResultCallback<JsonObjectInfo<PointShopInfo>>() {
                    override fun onSuccess(result: JsonObjectInfo<PointShopInfo>?) {
                        isLoading = false
                        if (HttpHelper.isSuccess(result)) {
                            val data = result!!.data
                            // Page 1 replaces the grid content and later pages append to it.
                            // Advancing page only here keeps a failed page available for a retry.
                            if (page == 1) {
                                refreshLayout.setData(data.goods)
                            } else {
                                refreshLayout.appendData(data.goods)
                            }
                            page++
                        } else {
                            // A rejected response and a transport failure both end in onLoadFailed
                            // plus a toast. The toast shows the server's msg in the first case and
                            // the error string in the second.
                            refreshLayout.onLoadFailed()
                            ToastUtil.showToast(this@PointListFragment, result?.msg)
                        }
                    }

                    override fun onFailed(e: String?) {
                        isLoading = false
                        refreshLayout.onLoadFailed()
                        ToastUtil.showToast(this@PointListFragment, e)
                    }
                })
    }

}
