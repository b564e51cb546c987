/*
 * Shows recommended articles in the home screen's bottom list, loaded from home/recommend_articles
 * with a page size of 10. onViewReady must run first: it sets the padding, layout manager, adapter
 * with a 20dp header spacer, and the footer that leads to more. onFirstShow then fetches, and it
 * replaces the adapter's data only when the response succeeds and is non-empty. refreshData
 * refetches only while hasItems(rvList) is false, whereas onRefresh always refetches.
 */
package com.ralrevel.toc.module.home.v2.module.bottom_list

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.privetor.activity.NaviActivity
import com.privetor.activity.R
import com.privetor.adapter.baseAdapter.RBAdapter
import com.privetor.adapter.holder.ViewHolderHelper
import com.privetor.api.ApiClient
import com.privetor.data.CityInfo
import com.privetor.data.JsonArrayInfo
import com.privetor.data.home.HomeArticlesInfo
import com.privetor.fragment.BaseFragment
import com.privetor.net.HttpHelper
import com.privetor.util.AnalyticsTracker
import com.ralrevel.toc.application.Car300App
import com.ralrevel.toc.component.CantVerticallyScrollGradLayoutManager
import com.ralrevel.toc.data.home_v2.HomeV2Info
import com.ralrevel.toc.helper2.ImageLoader
import com.ralrevel.toc.module.find.FindFragment
import com.ralrevel.toc.module.home.v2.HomeV2Callback
import com.ralrevel.toc.module.home.v2.Refreshable
import com.ralrevel.toc.module.home.v2.hasItems
import com.ralrevel.toc.module.topic.detail.TopicDetailActivity
import com.ralrevel.toc.tracking.Tracker

import kotlinx.android.synthetic.main.fragment_home_bottom_inner_list.*

import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.support.v4.startActivity

class HomeCarFriendFragment : BaseFragment(), HomeV2Callback, Refreshable {

    /**
     * A list that hasItems reports as filled is kept as is; only an empty one triggers a load.
     */
    override fun refreshData() {
        val rvListExist = hasItems(rvList)
        if (!rvListExist) {
            onFirstShow()
        }
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_home_bottom_inner_list, container, false)
    }

    override fun onViewReady() {
        // The 15dp left padding is computed from the first non-null of activity, context and the
        // app instance.
        rvList.setPadding((activity ?: context ?: Car300App.instance).dip(15), 0, 0, 0)
        // context!! throws if the fragment has no context at this point.
        rvList.layoutManager = CantVerticallyScrollGradLayoutManager(context!!, 2)
        val headerDivider = View(context)
        headerDivider.layoutParams = ViewGroup.LayoutParams(matchParent, headerDivider.context.dip(20))
        // Each row is bound by bindItemView, and the spacer view is passed to addHeader.
        rvList.adapter = RBAdapter<HomeArticlesInfo.ArticleListBean>(context).setLayoutId(R.layout.item_home_baike)
                .setConverter(::bindItemView)
                .addHeader(headerDivider)
        flMore.setOnClickListener {
            AnalyticsTracker.reportKeyValueEvent("进入发现车友圈", "来源", "首页车友圈推荐查看更多")
            // The static page index is set before switching; if the context is not a NaviActivity,
            // only the event and this assignment take effect.
            FindFragment.currentPage = 1
            (context as? NaviActivity)?.switchFragment("FindFragment")
        }
        // 分割线
        val bottomLine = View(context)
        bottomLine.setBackgroundResource(R.color.line)
        // A 0.5dp line in R.color.line is added to flMore, using the same context fallback as the
        // padding.
        flMore.addView(bottomLine, ViewGroup.LayoutParams(matchParent, (activity ?: context ?: Car300App.instance).dip(0.5f)))
    }

    override fun onFirstShow() {
        // Only onSuccess is overridden here, so a failed request leaves the list as it was.
        HttpHelper.newRequest(this)
                .addParam("page_size", "10")
                .buildUrl("home/recommend_articles")
                .addParams(ApiClient.commonParams())
                .execute(object : HttpHelper.ResultCallback<JsonArrayInfo<HomeArticlesInfo.ArticleListBean>>() {
                    override fun onSuccess(result: JsonArrayInfo<HomeArticlesInfo.ArticleListBean>?) {
                        handleArticles(result)
                    }

                    private fun handleArticles(result: JsonArrayInfo<HomeArticlesInfo.ArticleListBean>?) {
                        // A response that fails isSuccess, or has null or empty data, returns
                        // early and keeps the existing items; the as? cast yields null for any
                        // other adapter type, which skips setData.
                        if (!HttpHelper.isSuccess(result)) return
                        val list = result?.data
                        if (list.isNullOrEmpty()) return
                        (rvList.adapter as? RBAdapter<HomeArticlesInfo.ArticleListBean>)?.setData(list)
                    }
                })
    }

    /**
     * Sets the visit count and title, and loads the cover with the same drawable for placeholder
     * and error. A click records the source and opens TopicDetailActivity with the bean's uuid and
     * cover image as extras.
     */
    private fun bindItemView(holder: ViewHolderHelper, bean: HomeArticlesInfo.ArticleListBean) {
        holder.setText(R.id.tv_see, bean.visit_count)
        holder.setText(R.id.tv_title, bean.title)
        ImageLoader.with(holder.getView<ImageView>(R.id.iv_icon)).placeholder(R.drawable.topic_img_nonet)
                .error(R.drawable.topic_img_nonet)
                .load(bean.cover_image)
        holder.view.setOnClickListener {
            Tracker().putParam("来源", "首页底部车友圈推荐").onEvent("进入话题详情页")
            startActivity<TopicDetailActivity>("uuid" to bean.uuid, "image" to bean.cover_image)
        }
    }

    /**
     * Aliases for the synthetic views rv_list and fl_more.
     */
    private val rvList
        get() = rv_list

    private val flMore
        get() = fl_more

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // region 接口回调
    override fun onNoData() {
    }

    /**
     * Reloads whatever the list currently holds, unlike refreshData.
     */
    override fun onRefresh() {
        onFirstShow()
    }

    /**
     * City selection and loaded home data are ignored by this list.
     */
    override fun onCitySelected(city: CityInfo) {
    }

    override fun onHomeDataLoaded(home: HomeV2Info) {
    }
    // endregion
}
