package com.ralrevel.toc.module.video

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.privetor.activity.BaseActivity
import com.privetor.adapter.holder.ViewHolderHelper
import com.privetor.data.topic.TopicComment
import com.privetor.data.topic.VideoListBean
import com.ralrevel.toc.module.video.listener.CarVideoProvider
import com.ralrevel.toc.module.video.listener.SmallVideoProvider
import com.ralrevel.toc.module.video.listener.VideoListObserver
import com.ralrevel.toc.module.video.listener.VideoListProvider
import com.ralrevel.toc.util.ToastUtil

/**
 * 小视频页：竖向逐页浏览视频列表，每页播放该条视频（封面为其缩略图），显示标题、作者与浏览/评论数，可发表评论。
 *
 * 入参：position 起始位置；isVideoSellCar 视频卖车列表（providerMap 为其查询参数，
 * homeVideoList 为已加载的列表）；fromMsg + uuid 只看一条（返回 "counts" = 浏览数 to 评论数）。
 */
class VideoActivity : BaseActivity(), PageChangeListener, VideoListObserver, VideoCommentDialog.CommentListener {

    private lateinit var provider: VideoListProvider
    private lateinit var items: ArrayList<VideoListBean>
    private lateinit var recyclerView: RecyclerView
    private var presenter: VideoPresenter? = null
    /** The player of the page shown, playing its video until the page is left. */
    private var player: EmptyControlVideo? = null
    private var currentPosition = 0
    private var fromMsg = false
    private val comments = ArrayList<TopicComment>()

    /** Unsent comment text per video, put back when its comment box opens again. */
    private val drafts = HashMap<String, String?>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        fromMsg = intent.getBooleanExtra("fromMsg", false)
        provider = chooseProvider()
        items = if (fromMsg) {
            arrayListOf(VideoListBean().apply { uuid = intent.getStringExtra("uuid") ?: "" })
        } else {
            provider.list
        }
        currentPosition = intent.getIntExtra("position", 0).coerceIn(0, Math.max(items.size - 1, 0))

        recyclerView = RecyclerView(this)
        recyclerView.setBackgroundColor(Color.BLACK)
        val layoutManager = VideoLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        layoutManager.setPageChangeListener(this)
        layoutManager.resetTargetPosition(currentPosition)
        recyclerView.layoutManager = layoutManager
        // A comment count's refresh rebinds the page in place, so its player keeps playing.
        recyclerView.itemAnimator = null
        recyclerView.adapter = PageAdapter()
        setContentView(recyclerView)
        recyclerView.scrollToPosition(currentPosition)

        if (!fromMsg) provider.addObserver(this)
        if (items.isEmpty()) provider.loadVideoList(true) else onPageSelected(currentPosition, false)
    }

    private fun chooseProvider(): VideoListProvider {
        if (!intent.getBooleanExtra("isVideoSellCar", false)) return SmallVideoProvider.instance
        @Suppress("UNCHECKED_CAST")
        val map = intent.getSerializableExtra("providerMap") as HashMap<String, String>?
        val carProvider = if (map == null) {
            CarVideoProvider.getOrCreate()
        } else {
            CarVideoProvider.getOrCreate(
                map[CarVideoProvider.DEALER_ID] ?: "0",
                map[CarVideoProvider.IS_HOME]?.toIntOrNull() ?: 0,
                map[CarVideoProvider.CITY_ID]?.toIntOrNull() ?: 0,
                map[CarVideoProvider.PAGE_SIZE]?.toIntOrNull() ?: 20,
                map[CarVideoProvider.IS_HOME_MIDDLE_VIDEO]?.toIntOrNull() ?: 0
            )
        }
        @Suppress("UNCHECKED_CAST")
        val homeList = intent.getSerializableExtra("homeVideoList") as ArrayList<VideoListBean>?
        if (!homeList.isNullOrEmpty()) carProvider.replaceVideoList(homeList)
        return carProvider
    }

    override fun onPageSelected(position: Int, isLast: Boolean) {
        val bean = items.getOrNull(position) ?: return
        currentPosition = position
        if (!fromMsg) provider.position = position
        comments.clear()
        presenter = VideoPresenter(this, bean.uuid ?: "", provider).also { it.loadComments() }
        recyclerView.layoutManager?.findViewByPosition(position)?.findViewById<EmptyControlVideo>(ID_PLAYER)?.let {
            player = it
            it.setUp(bean.video_url, true, bean.title)
            it.startPlayLogic()
        }
        if (isLast && !fromMsg) provider.loadVideoList(false)
    }

    override fun onPageReleased(isNext: Boolean, position: Int) {
        presenter = null
        player?.release()
        player = null
    }

    override fun onLoadSuccess(list: List<VideoListBean>, refresh: Boolean) {
        recyclerView.adapter?.notifyDataSetChanged()
        if (refresh && items.isNotEmpty()) onPageSelected(currentPosition.coerceAtMost(items.size - 1), false)
    }

    override fun onLoadFailed(msg: String?, refresh: Boolean) {
        if (refresh) ToastUtil.show(this, msg)
    }

    /** Comments of the current video (page 1 replaces, more appends). */
    fun showComments(data: List<TopicComment>?, more: Boolean, refreshing: Boolean) {
        if (!more || refreshing) comments.clear()
        if (data != null) comments.addAll(data)
        recyclerView.adapter?.notifyItemChanged(currentPosition)
    }

    fun onCommentsError(more: Boolean, msg: String?) {
        if (!more) ToastUtil.show(this, msg)
    }

    fun bindListData(holder: ViewHolderHelper, bean: VideoListBean, position: Int) {
        val cover = bean.videoInfo?.picLink ?: bean.cover_image
        holder.findView<EmptyControlVideo>(ID_PLAYER).loadThumbnail(cover) {}
        holder.setText2(ID_TITLE, bean.title ?: bean.short_content ?: "")
        holder.setText2(ID_INFO, "${bean.author ?: ""}  浏览 ${bean.visit_count ?: "0"}")
        val count = bean.comment_count ?: "0"
        holder.setText2(ID_COMMENT, "评论 $count")
        holder.setOnClick(ID_COMMENT) { openCommentDialog(bean) }
    }

    private fun openCommentDialog(bean: VideoListBean) {
        val dialog = VideoCommentDialog()
        dialog.arguments = Bundle().apply {
            putString("uuid", bean.uuid)
            putString("comment", drafts[bean.uuid])
        }
        dialog.listener = this
        dialog.show(supportFragmentManager, "video_comment")
    }

    override fun getHostActivity() = this

    override fun onCommentPosted(videoUUID: String, topicCommentCount: String?, commentCount: String?, comment: TopicComment) {
        items.firstOrNull { it.uuid == videoUUID }?.comment_count = commentCount ?: topicCommentCount
        provider.updateCommentCount(videoUUID, commentCount ?: topicCommentCount ?: "0")
        comments.add(0, comment)
        recyclerView.adapter?.notifyItemChanged(currentPosition)
    }

    override fun onDraftChanged(videoUUID: String, draft: String?) {
        drafts[videoUUID] = draft
    }

    override fun finish() {
        val data = Intent().putExtra("position", currentPosition)
        if (fromMsg) {
            val bean = items.firstOrNull()
            data.putExtra("counts", Pair(presenter?.visitInfo?.first ?: bean?.visit_count, bean?.comment_count))
        }
        setResult(Activity.RESULT_OK, data)
        super.finish()
    }

    override fun onDestroy() {
        player?.release()
        if (!fromMsg) provider.removeObserver(this)
        super.onDestroy()
    }

    private inner class PageAdapter : RecyclerView.Adapter<PageHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = PageHolder(createPage(parent))

        override fun getItemCount() = items.size

        override fun onBindViewHolder(holder: PageHolder, position: Int) = bindListData(holder, items[position], position)
    }

    private fun createPage(parent: ViewGroup): View {
        val page = FrameLayout(parent.context)
        page.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        page.addView(EmptyControlVideo(parent.context).apply { id = ID_PLAYER },
                FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        val bottom = LinearLayout(parent.context).apply { orientation = LinearLayout.VERTICAL }
        val pad = (16 * resources.displayMetrics.density).toInt()
        bottom.setPadding(pad, pad, pad, pad)
        for (viewId in intArrayOf(ID_TITLE, ID_INFO, ID_COMMENT)) {
            bottom.addView(TextView(parent.context).apply {
                id = viewId
                setTextColor(Color.WHITE)
            })
        }
        page.addView(bottom, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
        return page
    }

    private class PageHolder(itemView: View) : RecyclerView.ViewHolder(itemView), ViewHolderHelper {
        override fun <T : View> findView(viewId: Int): T = itemView.findViewById(viewId)

        override fun setTextColor2(viewId: Int, color: Int): ViewHolderHelper {
            findView<TextView>(viewId).setTextColor(color)
            return this
        }

        override fun setText2(viewId: Int, text: CharSequence?): ViewHolderHelper {
            findView<TextView>(viewId).text = text
            return this
        }

        override fun setImage(viewId: Int, bitmap: Bitmap?): ViewHolderHelper {
            findView<ImageView>(viewId).setImageBitmap(bitmap)
            return this
        }

        override fun setBackground(viewId: Int, resId: Int): ViewHolderHelper {
            findView<View>(viewId).setBackgroundResource(resId)
            return this
        }

        override fun getView(): View = itemView

        override fun setOnClick(viewId: Int, onClickListener: View.OnClickListener?): ViewHolderHelper {
            findView<View>(viewId).setOnClickListener(onClickListener)
            return this
        }
    }

    companion object {
        private val ID_PLAYER = View.generateViewId()
        private val ID_TITLE = View.generateViewId()
        private val ID_INFO = View.generateViewId()
        private val ID_COMMENT = View.generateViewId()
    }
}
