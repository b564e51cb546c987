/*
 * Feeds a ListView on the discover page with two row kinds: topic rows and ad-banner rows. Data
 * comes in through the BaseRefreshAdapter methods: setData replaces the list, and addData appends
 * to it. Each banner row remembers its current page in positionMap, keyed by bean, and rotates the
 * bean's ads list on the next bind so that page shows first. Every bound banner is recorded in
 * bannerAutoPlay. Scroll-state changes use that map to start autoplay on attached multi-page
 * banners while the list is idle, to stop it otherwise, and to release banners no longer inside
 * the list.
 */
package com.ralrevel.toc.module.find

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.viewpager.widget.ViewPager
import com.privetor.activity.R
import com.privetor.adapter.baseAdapter.CommonViewHolder
import com.privetor.adapter.holder.BaseRefreshAdapter
import com.privetor.component.refresh.RefreshLayout
import com.privetor.data.topic.TopicListBean
import com.privetor.data.topic.VideoListBean
import com.ralrevel.toc.component.GlobalThrottleClickListener
import com.ralrevel.toc.helper2.ImageLoader
import com.ralrevel.toc.module.integral.TaskReporter
import com.ralrevel.toc.module.topic.detail.TopicDetailActivity
import com.ralrevel.toc.tracking.Tracker
import com.ralrevel.toc.util.bindToActivity
import com.ralrevel.toc.util.isEmptyText
import com.branerio.result.RxKtResult
import com.youth.banner.Banner
import org.jetbrains.anko.dip

class DiscoverListAdapter(refreshLayout: RefreshLayout) : BaseAdapter(), AbsListView.OnScrollListener , BaseRefreshAdapter<DiscoverListAdapter>{
    override fun getData(): MutableList<VideoListBean> {
        return items
    }

    /**
     * Both maps are cleared because their beans and banners belong to the old data. addData keeps
     * them, since existing rows stay.
     */
    override fun setData(data: MutableList<Any?>) {
        items.clear()
        @Suppress("UNCHECKED_CAST")
        items.addAll(data as List<VideoListBean>)
        positionMap.clear()
        bannerAutoPlay.clear()
        notifyDataSetChanged()
    }

    override fun refresh() {
        notifyDataSetChanged()
    }

    override fun addData(data: MutableList<Any?>) {
        @Suppress("UNCHECKED_CAST")
        items.addAll(data as List<VideoListBean>)
        notifyDataSetChanged()
    }


    companion object {
        /**
         * Rows whose bean has an itemType of 1 use the banner layout. Every other value uses the
         * topic layout.
         */
        private const val TYPE_BANNER = 1
    }

    private val listView = refreshLayout.listView
    private val items = mutableListOf<VideoListBean>()
    /**
     * This stores the last selected page index per bean, relative to the order of the list as last
     * shown. Lookups depend on VideoListBean's equality.
     */
    private val positionMap = hashMapOf<VideoListBean, Int>()
    /**
     * This maps every banner bound since the last setData to whether it has more than one page,
     * which decides whether it may autoplay.
     */
    private val bannerAutoPlay = hashMapOf<Banner, Boolean>()

    init {
        refreshLayout.setOnScrollListener(this)
    }

    override fun getItem(position: Int): VideoListBean {
        return items[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return items.size
    }

    override fun getViewTypeCount(): Int {
        return 2
    }

    /**
     * ListView requires each view type to be in the range 0 until getViewTypeCount(), which is 2.
     * The bean's itemType is returned unchanged, so it must be 0 or 1.
     */
    override fun getItemViewType(position: Int): Int {
        return getItem(position).itemType
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val itemType = getItemViewType(position)
        val item = getItem(position)
        val holder = if (itemType != TYPE_BANNER) {
            val holder =
                CommonViewHolder.obtain(parent!!.context, convertView, parent, R.layout.item_list_topic, position)
            bindTopicItem(holder, item)
            holder
        } else {
            val holder =
                CommonViewHolder.obtain(parent!!.context, convertView, parent, R.layout.item_use_car_banner, position)
            bindBannerItem(holder, item)
            holder

        }
        return holder.itemView
    }

    private fun bindTopicItem(holder: CommonViewHolder, item: VideoListBean) {
        // A row with an empty uuid is shown blank, and its listener is removed, so a recycled view
        // keeps none of its old content or click action.
        if (isEmptyText(item.uuid)) {
            holder.getView<ImageView>(R.id.iv_topic).setImageDrawable(null)
            holder.setText(R.id.tv_title, "")
            holder.setText(R.id.tv_see, "")
            holder.setText(R.id.tv_zan, "")
            holder.itemView.setOnClickListener(null)
            return
        }
        holder.getView<ImageView>(R.id.iv_topic).apply {
            val img = item.cover_image
            val loader = ImageLoader.with(this).sizeDp(112f, 84f)
                .errorRes(R.drawable.topic_img_nonet)
                .placeholderRes(R.drawable.topic_img_nonet)
            // cover_image may hold several URLs joined by commas, and only the first is loaded.
            // For example, "a.jpg,b.jpg" loads "a.jpg".
            if (img != null && img.contains(",")) {
                val subImg = img.split(",")
                loader.loadUrl(subImg[0])
            } else {
                loader.loadUrl(item.cover_image)
            }
        }
        holder.setText(R.id.tv_title, item.title)
        holder.setText(R.id.tv_see, item.visit_count)
        holder.setText(R.id.tv_zan, item.comment_count)
        // The detail screen is started for a result. If its "newCount" extra holds a pair of visit
        // and comment counts, each non-null part overwrites the bean's count and the list is
        // redrawn. The subscription is bound to the activity, so the context must be an Activity.
        holder.itemView.setOnClickListener(GlobalThrottleClickListener {
            Tracker().putParam("来源", "发现用车页")
                .onEvent("进入话题详情页")
            TaskReporter.reportTasks("task_scan")
            val context = it!!.context
            RxKtResult.with(context)
                .start(
                    Intent(context, TopicDetailActivity::class.java),
                    "uuid" to item.uuid,
                    "image" to item.cover_image
                )
                .map<Pair<String?, String?>> { it.getSerializableExtra("newCount") as Pair<String?, String?> }
                .subscribe({
                    it.first?.also { item.visit_count = it }
                    it.second?.also { item.comment_count = it }
                    notifyDataSetChanged()
                }, Throwable::printStackTrace)
                .bindToActivity(context as Activity)
        })
    }


    override fun getItem2() = this


    override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {
        // Only the idle state counts as active. Flinging and touch scrolling both stop autoplay.
        updateBanners(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
    }

    /**
     * This walks up the parent chain until it reaches the list. A banner whose row was detached or
     * moved elsewhere returns false. Every ancestor below the root is assumed to be a ViewGroup.
     */
    private fun isAttachedToList(view: View): Boolean {
        var p = view.parent
        while (p != null) {
            if (p == listView) return true
            p = (p as ViewGroup).parent
        }
        return false
    }

    private fun updateBanners(isActive: Boolean) {
        bannerAutoPlay.keys.forEach {
            // A banner outside the list loses its page listener and is released, and nothing else
            // is done to it.
            if (!isAttachedToList(it)) {
                it.setOnPageChangeListener(null)
                it.releaseBanner()
                return@forEach
            }
            // resume or pause banners
            if (isActive&&bannerAutoPlay[it]==true) {
                it.startAutoPlay()
            } else {
                it.stopAutoPlay()
            }
        }
    }

    override fun onScroll(view: AbsListView?, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {

    }

    private fun bindBannerItem(holder: CommonViewHolder, item: VideoListBean) {
        val banner = holder.getView<Banner>(R.id.banner_ad)
        // A remembered page is restored by rotating the list. For example, with size 4 and
        // initPosition 2, the list [a,b,c,d] becomes [c,d,a,b]. When the cast succeeds, this
        // rotates the bean's own adsInfo list in place.
        val initPosition = positionMap[item] ?: 0
        @Suppress("UNCHECKED_CAST")
        val mutableDataList =
            item.adsInfo as? MutableList<TopicListBean.AdsInfoBean> ?: mutableListOf()
        val size = mutableDataList.size
        if (initPosition in 1 until size) {
            val temp = mutableDataList.subList(initPosition, size).toMutableList()
            mutableDataList.removeAll(temp)
            mutableDataList.addAll(0, temp)
            // The bean's list now starts at the remembered page.
            positionMap[item] = 0
        }
        // A banner with zero or one page neither autoplays nor tracks its page.
        val auto = size > 1
        bannerAutoPlay[banner] = auto
        val context = banner.context
        with(banner) {
            val bannerHolder = AdBannerHolder(context)
            // The tag marks a banner that was already set up. Such a banner only gets the new
            // pages, while the first bind also sets the spacing, a 5000 ms delay, the loader and
            // the images, and then starts it.
            if (tag is AdBannerHolder) {
                isAutoPlay(auto).update(mutableDataList)
            } else {
                val bannerBg = holder.getView<ImageView>(R.id.bannerDefaultImage)
                (bannerBg.layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
                    leftMargin = bannerBg.dip(10)
                    rightMargin = leftMargin
                }
                holder.getView<LinearLayout>(R.id.circleIndicator)?.apply {
                    setPadding(paddingLeft, paddingTop, paddingRight, dip(5))
                }
                isAutoPlay(auto)
                    .setDelayTime(5000)
                    .setImageLoader(bannerHolder)
                    .setImages(ArrayList(mutableDataList))
                    .start()
                tag = bannerHolder
            }

            if (auto) {
                setOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                    override fun onPageSelected(position: Int) {
                        // The stored index is kept within 0 until size; for example, position 5
                        // with size 4 stores 1. The size is the one captured at this bind.
                        positionMap[item] = position % size
                    }
                })
            } else {
                // Without a listener, a single-page banner leaves positionMap unchanged.
                setOnPageChangeListener(null)
            }
        }
    }
}
