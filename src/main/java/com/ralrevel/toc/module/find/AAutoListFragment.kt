/*
 * Shows a two-column staggered grid of short videos for one category, fed by the shared
 * SmallVideoProvider instance. onViewCreated sets the provider's columnId from the fragment
 * argument and registers this fragment as an observer. Refresh and load-more gestures call
 * provider.loadVideoList, and the results come back through onLoadSuccess or onLoadFailed. Each
 * cell's height comes from its video's height-to-width ratio. Tapping a cell opens VideoActivity
 * and, on return, reloads the grid from the provider's copy of the list. The observer is removed
 * in onDestroyView.
 */
package com.ralrevel.toc.module.find

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.privetor.activity.R
import com.privetor.adapter.baseAdapter.RPAdapter
import com.privetor.adapter.holder.ViewHolderHelper
import com.privetor.component.refresh.TopicFooterLayout
import com.privetor.data.topic.VideoListBean
import com.privetor.fragment.BaseFragment
import com.ralrevel.toc.application.Car300App
import com.ralrevel.toc.helper2.ImageLoader
import com.ralrevel.toc.module.integral.TaskReporter
import com.ralrevel.toc.module.video.VideoActivity
import com.ralrevel.toc.module.video.listener.SmallVideoProvider
import com.ralrevel.toc.module.video.listener.VideoListObserver
import com.ralrevel.toc.tracking.Tracker
import com.ralrevel.toc.util.bindToFragment
import com.ralrevel.toc.util.loadCircleImageWithError
import com.ralrevel.toc.util.parseFloat
import com.ralrevel.toc.util.replaceFooterLayout
import com.ralrevel.toc.util.setNoDataImageRes
import com.ralrevel.toc.util.setNoDataText
import com.branerio.library.interfaces.LoadMoreListener
import com.branerio.library.interfaces.RefreshListener
import com.branerio.result.RxKtResult
import kotlinx.android.synthetic.main.fragment_aauto_video_list.*
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent

class AAutoListFragment : BaseFragment(), VideoListObserver {
    /**
     * Falls back to an empty string when there are no arguments or no "category" entry.
     */
    private val column by lazy {
        arguments?.getString("category") ?: ""
    }
    private val provider by lazy {
        SmallVideoProvider.instance
    }

    /**
     * A refresh replaces the whole list, and a load-more appends to it. The safe call skips the
     * update when the view is gone.
     */
    override fun onLoadSuccess(data: List<VideoListBean>, isRefresh: Boolean) {
        if (isRefresh)
            rl_video_list?.setData(data)
        else
            rl_video_list?.appendData(data)
    }

    override fun onLoadFailed(msg: String?, isRefresh: Boolean) {
        rl_video_list?.onLoadFailed()
        showToast(msg)
    }

    override fun createContentView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater!!.inflate(R.layout.fragment_aauto_video_list, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The category is set before the fragment registers and before super runs, so any load
        // after this point uses this fragment's category.
        provider.columnId = column
        provider.addObserver(this)
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onViewReady() {
        // Builds the list in one chain: adapter with bindListData as the converter, custom footer,
        // empty and failure states, a two-column vertical staggered grid, and refresh and
        // load-more hooks that call the provider.
        rl_video_list.setAdapter(RPAdapter<VideoListBean>(context).setLayoutId(R.layout.item_aauto_video_layout).setConverter(::bindListData))
                .replaceFooterLayout(TopicFooterLayout(context).apply {
                    layoutParams = AbsListView.LayoutParams(matchParent, wrapContent)
                })
                .setNoDataImageRes(R.drawable.message_default)
                .setNoDataText("暂无数据")
                .setFailureLayout(R.layout.layout_topic_bad_network)
                .setHasFixedSize(false)
                .setLayoutManager(StaggeredGridLayoutManager(2, RecyclerView.VERTICAL))
                .setRefreshListener(object : RefreshListener {
                    override fun onRefresh() {
                        provider.loadVideoList(true)
                    }
                })
                .setLoadMoreListener(object : LoadMoreListener {
                    override fun onLoadMore() {
                        provider.loadVideoList(false)
                    }
                })
    }

    /**
     * Binds one cell: sizes it from the video's aspect ratio, fills the author, title and play
     * count, loads the cover and wires the click.
     */
    private fun bindListData(helper: ViewHolderHelper, item: VideoListBean, position: Int) {
        val screenWidth = context!!.resources.displayMetrics.widthPixels
        // Width of one column in the two-column grid: screen width minus the (…).dip(25) gap,
        // halved. E.g. 1080 px with a 75 px gap gives (1080 - 75) / 2 = 502.5.
        val width = (screenWidth - (activity ?: context ?: Car300App.instance).dip(25)) / 2f // 两列瀑布流中单列的宽度
        // Stays wrap_content when videoInfo is null or either dimension is empty.
        var height = wrapContent
        var isShowHorizontal = false
        item.videoInfo?.let {
            if (!it.height.isNullOrEmpty() && !it.width.isNullOrEmpty()) {
                var ratio = it.height.parseFloat()
                val widthParse = it.width.parseFloat()
                // The ratio is height divided by width. For a 720×1280 portrait video it is 1.78,
                // giving a height of 1.78 × 502.5 ≈ 894. For a 1280×720 landscape video it is
                // 0.56, which is below 1, so the fixed 1.2 gives 603.
                ratio /= widthParse
                // 横向视频按固定比例居中显示
                if (ratio < 1) {
                    isShowHorizontal = true
                    ratio = 1.2f
                }
                height = (ratio * width).toInt()
            }
        }
        // Reuses the cell's existing layout params when present. Otherwise it creates new ones
        // with match_parent width.
        helper.itemView.layoutParams = helper.itemView.layoutParams?.apply { this.height = height }
                ?: RecyclerView.LayoutParams(matchParent, height)

        // An empty head_img gets the default portrait without going through the circle loader.
        if (item.head_img.isNotEmpty()) {
            helper.getView<ImageView>(R.id.iv_head).loadCircleImageWithError(item.head_img, R.drawable.img_head_portrait_user)
        } else {
            helper.getView<ImageView>(R.id.iv_head).setImageResource(R.drawable.img_head_portrait_user)
        }
        // 显示作者、标题、播放次数
        helper.setText2(R.id.tv_author, item.author)
        helper.setText2(R.id.tv_title, item.title)
        helper.setText2(R.id.tv_play_count, "${item.visit_count}播放")

        helper.getView<ImageView>(R.id.iv_cover).apply {
            // Landscape covers are fitted whole on a black background, and portrait covers fill
            // the cell. The background is cleared in the else branch because recycled cells may
            // still carry the black from a landscape item.
            if (isShowHorizontal) {
                scaleType = ImageView.ScaleType.FIT_CENTER
                setBackgroundColor(Color.BLACK)
            } else {
                scaleType = ImageView.ScaleType.CENTER_CROP
                background = null
            }
            with(ImageLoader.with(this@apply).placeholderRes(R.color.gray_f5f5f5).errorRes(R.color.gray_f5f5f5)) {
                // picLink wins when videoInfo exists and has one. Otherwise cover_image is used.
                val link = item.videoInfo?.picLink ?: item.cover_image
                loadUrl(link)
            }
        }
        helper.itemView.setOnClickListener {
            Tracker().putParam("来源", "发现车友圈").onEvent("进入话题详情页")
            TaskReporter.reportTasks("task_scan")
            val ctx = context!!
            // The tapped position is passed to VideoActivity, and the success callback runs when
            // that screen returns a result.
            RxKtResult.with(ctx).start(Intent(ctx, VideoActivity::class.java), Pair("position", position))
                    .subscribe({
                        // Replaces the adapter data with the provider's current list and scrolls
                        // to provider.position, so the grid matches what the provider holds after
                        // the video screen.
                        val databeans = provider.copyVideoList()
                        (rl_video_list?.adapter as? RPAdapter<VideoListBean>)?.setData(databeans)
                        rl_video_list?.recyclerView?.scrollToPosition(provider.position)
                    }, { error -> error.printStackTrace() })
                    .bindToFragment(this@AAutoListFragment)
        }
    }

    /**
     * On first display it jumps to the top, starts a refresh and shows the spinner, offset 64dp
     * from the top.
     */
    override fun onFirstShow() {
        val target = rl_video_list.recyclerView
        target.scrollToPosition(0)
        rl_video_list.refresh()
        with(rl_video_list.swipeRefreshLayout) {
            setProgressViewOffset(true, 0, (activity ?: this@AAutoListFragment.context ?: Car300App.instance).dip(64))
            isRefreshing = true
        }
    }

    override fun onDestroyView() {
        // Unregisters before the view is torn down, so provider callbacks stop reaching this
        // fragment.
        provider.removeObserver(this)
        super.onDestroyView()
    }

    companion object Factory {

        /**
         * A null category is stored as is, and column then reads it back as an empty string.
         */
        fun newInstance(category: String?) = AAutoListFragment().apply {
            arguments = Bundle().apply {
                putString("category", category)
            }
        }
    }

}
