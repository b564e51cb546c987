/*
 * Shows one topic's detail page, with its HTML body, praise and share controls, an optional
 * banner, an optional guessing panel and a paged comment list, and takes replies back from the
 * comment dialog and the comment-detail screen. TopicDetailPresenter loads the data and calls back
 * into showTopicDetail, showComments, showLoadError and showDetailError. User actions go through
 * checkLogin before they reach the presenter or the comment dialog. The inputComments drafts, the
 * selected comment and the recorded scroll position are shared between the list binder, the dialog
 * callbacks and onActivityResult. TabSelector links the two pairs of sort tabs, and
 * GoneNoDataLayout keeps the list's built-in empty view hidden.
 */
package com.ralrevel.toc.module.topic.detail

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.PixelFormat
import android.graphics.Rect
import android.os.Bundle
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.privetor.activity.BaseActivity
import com.privetor.activity.R
import com.privetor.adapter.baseAdapter.RBAdapter
import com.privetor.adapter.baseAdapter.SimpleListAdapter
import com.privetor.adapter.holder.ItemConverter
import com.privetor.adapter.holder.ViewHolderHelper
import com.privetor.api.ApiClient
import com.privetor.component.DrawableTextView
import com.privetor.component.TopicDetailSimpleTab
import com.privetor.component.refresh.RefreshLayout
import com.privetor.component.refresh.interfaces.NoDataLayout
import com.privetor.component.refresh.interfaces.OnLoadMoreListener
import com.privetor.component.refresh.interfaces.OnRefreshListener
import com.privetor.data.DataLoader
import com.privetor.data.JsonObjectInfo
import com.privetor.data.banner.BannerInfo
import com.privetor.data.topic.TopicComment
import com.privetor.data.topic.TopicDetailGuessAnswerInfo
import com.privetor.data.topic.TopicDetailInfo
import com.privetor.net.HttpHelper
import com.privetor.util.AnalyticsTracker
import com.privetor.util.CommonUtils
import com.privetor.util.UiHelper
import com.privetor.util.share.ShareUtils
import com.ralrevel.toc.component.GlobalThrottleClickListener
import com.ralrevel.toc.helper2.BannerHelper
import com.ralrevel.toc.helper2.BannerImageLoader
import com.ralrevel.toc.helper2.BlackListChecker
import com.ralrevel.toc.helper2.ReportableEvent
import com.ralrevel.toc.helper2.checkLogin
import com.ralrevel.toc.helper2.isLogin
import com.ralrevel.toc.helper2.BannerLoader
import com.ralrevel.toc.helper2.setHtmlTextAfterLayout
import com.ralrevel.toc.module.blackList.BlackListActivity
import com.ralrevel.toc.module.integral.TaskReporter
import com.ralrevel.toc.module.topic.TopicCommentDialog
import com.ralrevel.toc.module.topic.TopicCommentHelper
import com.ralrevel.toc.module.topic.comment.TopicCommentDetailActivity
import com.ralrevel.toc.nav.RouteBuilder
import com.ralrevel.toc.nav.routeWithLogin
import com.ralrevel.toc.util.colorOf
import com.ralrevel.toc.util.colorText
import com.ralrevel.toc.util.getPrefInt
import com.ralrevel.toc.util.gone
import com.ralrevel.toc.util.htmlEscape
import com.ralrevel.toc.util.isEmptyText
import com.ralrevel.toc.util.isNotEmptyText
import com.ralrevel.toc.util.putPrefInt
import com.ralrevel.toc.util.screenWidth
import com.ralrevel.toc.util.setPic
import com.ralrevel.toc.util.toastMessage
import com.ralrevel.toc.util.visible
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import com.umeng.socialize.bean.SHARE_MEDIA
import com.youth.banner.Banner

import kotlinx.android.synthetic.main.activity_topic_detail.*

import org.jetbrains.anko.dip
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import org.json.JSONObject

/**
 * Hosts the page and acts as the CommentCallback for TopicCommentDialog. The dialog reports
 * drafts, new top-level comments and new replies back through the overrides below.
 */
class TopicDetailActivity : BaseActivity(), TopicCommentDialog.CommentCallback {
    /**
     * Both host accessors hand the dialog this activity through getCurrentActivity.
     */
    override fun getActivity(): Activity? {
        return getCurrentActivity()
    }

    override fun getHostActivity2(): FragmentActivity {
        return getCurrentActivity()
    }

    fun getCurrentActivity(): TopicDetailActivity {
        return this
    }


    /**
     * Keeps unsent dialog text in memory, keyed by the uuid the dialog was opened for. That uuid
     * is the topic's for a top-level comment and a comment's for a reply. Empty text drops the
     * entry, so the next dialog opens blank.
     */
    override fun onDraftSaved(uuid: String, content: String?) {
        if (isEmptyText(content)) {
            inputComments.remove(uuid)
        } else {
            inputComments[uuid] = content!!
        }
    }


    /**
     * The presenter orders by hot when the hot tab is chosen. In that case the new comment's
     * position is unknown, so the list reloads from the server. Otherwise the comment is put at
     * the top of the loaded list and the list is shown again with toBottom set, which scrolls
     * toward the comments.
     */
    override fun onCommentAdded(count: String?, newComment: TopicComment) {
        // The same count goes into the header's comment counter and the bottom badge.
        // updateBottomCount is given the non-null form of count.
        commentCount?.text = count
        updateBottomCount(count!!)
        TaskReporter.reportTasks("task_comment")
        if (presenter.isSortByHot()) {
            topic_list.reload()
            return
        }
        // Inserting at index 0 matches time order, with the newest comment first.
        topic_list.list.add(0, newComment)
        showComments(topic_list.list as List<TopicComment>, false, true)
    }

    /**
     * Adds a reply under the comment the user last tapped (the comment field), so its row shows
     * the reply without a reload. If no comment was tapped, only the counters change.
     */
    override fun onReplyAdded(uuid: String, count: String?, followCount: String?, newComment: TopicComment) {
        commentCount?.text = count
        updateBottomCount(count!!)
        val c = comment ?: return
        TaskReporter.reportTasks("task_comment")
        // followCount is the reply total for that comment, as sent by the dialog, and it feeds the
        // "共N条回复" label.
        c.follow_comment_count = followCount
        val items = c.follow_comment ?: mutableListOf()
        val item = TopicComment.FollowComment()
        // The full-width colon separates the name from the text when bindFollowComment joins them
        // into one line.
        item.comment = "：" + newComment.comment
        item.commenter = newComment.commenter
        // Putting the reply at index 0 makes it the first of the two previews that
        // bindFollowComments shows.
        items.add(0, item)
        c.follow_comment = items
        topic_list.adapter.refresh()
    }

    /**
     * Stops the list's refresh indicator. showLoadError and showDetailError also call this.
     */
    override fun dismissProgress() {
        topic_list.stopRefreshing()
    }

    override fun hideEmptyView() {
        topic_list.hideNetHint()
    }

    /**
     * These views and the draft map are created on first use. The header layouts are inflated with
     * no parent and are only attached when onCreate adds them as list headers.
     */
    private val listViewLazy by lazy { topic_list.listView }
    /**
     * Footer of the list that shows either the empty state or the reload state. showComments and
     * showLoadError add it at most once.
     */
    private val listStateViewLazy by lazy { TopicCommentStateView(this) }
    private val topicDetailLazy by lazy { View.inflate(this, R.layout.layout_topic_detail, null) }
    private val commentSortTypeLazy by lazy { View.inflate(this, R.layout.layout_topic_detail_comment_sort_type, null) }
    /**
     * Draft texts by topic or comment uuid. They live only as long as this activity.
     */
    private val inputCommentsLazy by lazy { hashMapOf<String, String>() }
    private val listView get() = listViewLazy
    private val listStateView get() = listStateViewLazy
    private val topicDetail get() = topicDetailLazy
    private val commentSortType get() = commentSortTypeLazy
    private val inputComments get() = inputCommentsLazy
    /**
     * One selector holds both the header sort tabs and the pinned sort bar's tabs, so choosing in
     * one place checks the same label in the other.
     */
    private val tabSelector = TabSelector()
    /**
     * Set when the guess button needed a detail reload first. The next showTopicDetail with
     * guess_status "1" clears it and clicks the guess button itself.
     */
    private var shouldAutoGuess = false
    /**
     * Never read or written in the shown code.
     */
    private var loaded = false
    /**
     * A new instance is created for each showTopicDetail call. The lifecycle methods pause, resume
     * and destroy the current one.
     */
    private var webView: WebView? = null
    /**
     * The fixed choices listed in the report popup.
     */
    private val reportReasons = arrayListOf("内容低俗", "血腥暴力", "反动议论", "非法广告", "其他问题")
    /**
     * The comment the user last tapped to reply to or to open. onReplyAdded and onActivityResult
     * update it, and both do nothing while it is null.
     */
    private var comment: TopicComment? = null
    private lateinit var presenter: TopicDetailPresenter
    private lateinit var uuid: String
    private var fromMsg: Boolean = false
    private var fromTopicPraiseMsg:Boolean = false
    /**
     * The header's comment-count view. It is null until the first showTopicDetail runs. finish
     * reads its text back for the caller.
     */
    private var commentCount: TextView? = null
    /**
     * hotTab and timeTab live in the inflated header. hotSortTab and timeSortTab live in the
     * activity layout's pinned sort bar.
     */
    private var hotTab: TopicDetailSimpleTab? = null
    private var timeTab: TopicDetailSimpleTab? = null
    private var hotSortTab: TopicDetailSimpleTab? = null
    private var timeSortTab: TopicDetailSimpleTab? = null
    /**
     * List position and pixel offset recorded while the detail header is still on screen. The
     * bottom count button jumps back to this spot.
     */
    private var firstVisiblePosition: Int = 0
    private var firstVisibleTop: Int = 0
    private var shareRewardPending: Boolean = false // 标记是否有待发放的分享任务，由分享按钮设置，在容器 onStart 时消费发放
    /**
     * The delayed dismissal of the points bubble. It is kept so dismissJifenBubble can run it
     * early, and it is null once it has run.
     */
    private var dismissRunnable: Runnable? = null
    /**
     * Request code used to open TopicCommentDetailActivity and to match its result.
     */
    private val commentDetailRequestCode = 1000

    /**
     * Reads the topic uuid and entry flags, starts the detail load, and sets up the sort tabs and
     * the comment list. The list stays without pull-to-refresh or load-more until something
     * enables them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A translucent window format is set before the layout, which hosts the WebView.
        window.setFormat(PixelFormat.TRANSLUCENT)
        setContentView(R.layout.activity_topic_detail)
        setupTitleBar("", R.drawable.left_arrow, R.drawable.car_share_blk)
        icon1?.onClick {
            finish()
        }
        // fromMsg and fromTopicPraiseMsg only pick which analytics source showTopicDetail reports.
        fromMsg = intent.getBooleanExtra("fromMsg",false)
        fromTopicPraiseMsg = intent.getBooleanExtra("fromTopicPraiseMsg",false)
        // A missing uuid becomes an empty string. The presenter is still created and the load
        // still starts.
        uuid = intent.getStringExtra("uuid") ?: ""
        presenter = TopicDetailPresenter(this, uuid)
        presenter.loadDetail()
        // The header copy of the sort tabs is found inside the inflated header view, not in the
        // activity layout.
        commentSortType.apply {
            hotTab = findViewById(R.id.tab_sort_hot)
            timeTab = findViewById(R.id.tab_sort_time)
            hotTab!!.setText("按热度")
            timeTab!!.setText("按时间")
            tabSelector.addTab(hotTab!!)
            tabSelector.addTab(timeTab!!)
        }
        // The same ids are looked up again in the activity layout, which gives the pinned bar's
        // own tab views.
        hotSortTab = findViewById(R.id.tab_sort_hot)
        timeSortTab = findViewById(R.id.tab_sort_time)
        hotSortTab!!.setText("按热度")
        timeSortTab!!.setText("按时间")
        tabSelector.addTab(hotSortTab!!)
        tabSelector.addTab(timeSortTab!!)
        // Selects hot first. No tab listener exists yet at this point, so this only marks the tabs
        // and does not ask the presenter to sort.
        tabSelector.onClick(hotTab!!)
        // The two headers take list positions 0 (detail) and 1 (sort tabs), and comments start
        // after them. Several position checks below depend on this order.
        topic_list
                .addHeaderView(topicDetail).addHeaderView(commentSortType).setRefreshEnabled(false).setLoadMoreEnabled(false)
                .setNoDataView(GoneNoDataLayout(this)).setLoadMoreListener(OnLoadMoreListener {
            presenter.loadComments(true)
        }).setRefreshListener(OnRefreshListener {
            presenter.loadComments(false)
        }).setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {
                // 停止滚动且详情头部仍可见时记录位置，点击评论数后据此回到原处
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // lastVisiblePosition 0 means only the detail header is visible. Positions are
                    // recorded only then, so scrolling within the comments keeps the earlier spot.
                    if (view!!.lastVisiblePosition === 0) {
                        firstVisiblePosition = view!!.firstVisiblePosition
                        firstVisibleTop = view!!.getChildAt(0)?.top ?: 0
                    }
                }
            }

            // The pinned sort bar shows as soon as the detail header scrolls off, that is when
            // position 1 or later is first visible. It hides again when the header returns.
            override fun onScroll(view: AbsListView?, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
                val sortType = findViewById<View>(R.id.sort_type)
                if (firstVisibleItem >= 1) {
                    sortType.visible()
                } else {
                    sortType.gone()
                }
            }
        })
        // Each row is bound by bindComment, which wires its reply, praise and follow-up clicks.
        topic_list.setAdapter(SimpleListAdapter<TopicComment>(this)
                        .setLayoutId(R.layout.item_topic_detail_comment)
                        .setConverter(ItemConverter<TopicComment> { holder, comment ->
                            bindComment(holder, comment)
                        })
                )

    }

    /**
     * Called when the activity comes back after the share UI. It hands out the pending share task
     * once.
     */
    override fun onStart() {
        super.onStart()
        // 容器 onStart 时消费待发放的分享任务
        if (shareRewardPending) {
            TaskReporter.reportTasks("task_share")
            shareRewardPending = false
        }
    }

    /**
     * Keeps the WebView's own pause and resume state in step with the activity.
     */
    override fun onResume() {
        super.onResume()
        webView?.onResume()
    }

    override fun onPause() {
        super.onPause()
        webView?.onPause()
    }

    /**
     * Shows the points bubble above the bottom comment button at most once per app version. The
     * version is only stored when the bubble is dismissed, and until then it shows on each normal
     * topic detail.
     */
    private fun showJifenBubble() {
        val ver = CommonUtils.getVersionCode(this)
        val lastVer = getPrefInt(this, "topic_detail_jifen_last_version")
        // Example: a stored 41 with the current version code 42 shows the bubble. After it is
        // dismissed, 42 is stored and 42 >= 42 skips it.
        if (lastVer >= ver) return

        val iv = ImageView(this)
        iv.setImageResource(R.drawable.pop_jifen_bubble_detail)
        // The bubble is 128×47 dp and not focusable, so the page stays usable under it.
        val pop = PopupWindow(iv, dip(128), dip(47), false)
        pop.setAnimationStyle(R.style.pop_fade_in_out)
        pop.setOnDismissListener {
            putPrefInt(this, "topic_detail_jifen_last_version", ver)
        }
        // The position is read after layout through post, so the global rect is real. The bubble
        // goes 9 dp from the left edge and 45 dp above the button's top.
        tv_commenter.post {
            val rect = Rect()
            tv_commenter.getGlobalVisibleRect(rect)
            pop.showAtLocation(tv_commenter, Gravity.NO_GRAVITY, dip(9), rect.top - dip(45))
        }

        // The runnable clears its own field, so a later dismissJifenBubble call finds nothing to
        // run.
        dismissRunnable = Runnable { pop.dismiss(); dismissRunnable = null }
        tv_commenter.postDelayed(dismissRunnable, 5000)
    }

    /**
     * Runs a pending dismissal now instead of after 5 s. finish calls this so the popup does not
     * outlive the window. Removing the delayed copy first makes it run only once.
     */
    private fun dismissJifenBubble() {
        val r = dismissRunnable ?: return
        tv_commenter.removeCallbacks(r)
        tv_commenter.post(r)
    }

    /**
     * Binds one comment row. It sets up the previews of up to two replies, opens the comment
     * detail, opens the reply dialog, and sets up the optimistic praise toggle.
     */
    private fun bindComment(holder: ViewHolderHelper, comment: TopicComment) {
        val commenter = comment.commenter
        holder.setText(R.id.tv_commenter, commenter)
        holder.setText(R.id.tv_comment, comment.comment)
        val iv_head = holder.findView<ImageView>(R.id.iv_head)
        iv_head.setPic(comment.head_img, R.drawable.img_head_portrait_user)
        val followComments = comment.follow_comment
        val ll_follow = holder.findView<View>(R.id.ll_follow)
        // The reply block only appears when the comment has replies. Rows are reused, so the gone
        // branch hides a block left over from an earlier comment.
        if (!followComments.isNullOrEmpty()) {
            ll_follow.visible()
            val tv_follow_comment_count = holder.findView<TextView>(R.id.tv_follow_comment_count)
            tv_follow_comment_count.text = "共" + comment.follow_comment_count + "条回复 >"
            bindFollowComments(holder, followComments!!)

            // Remembers this comment so onActivityResult can apply the counts and replies that the
            // detail screen returns. A null count is sent as "0".
            ll_follow.onClick {
                AnalyticsTracker.reportKeyValueEvent("进入话题评论详情页", "来源", "话题详情页")
                this@TopicDetailActivity.comment = comment
                startActivityForResult<TopicCommentDetailActivity>(commentDetailRequestCode,
                        "follow_comment_count" to (comment.follow_comment_count ?: "0"),
                        "uuid" to comment.uuid)
            }
        } else {
            ll_follow.gone()
        }
        holder.setText(R.id.tv_date, comment.comment_time)
        // The click runs through GlobalThrottleClickListener. Login and the blacklist check then
        // come before the reply dialog.
        holder.getItemView().setOnClickListener(GlobalThrottleClickListener() {
            AnalyticsTracker.reportKeyValueEvent("点击话题评论icon", "来源", "话题详情页评论区域")
            this.comment = comment
            checkLogin(this, object : ReportableEvent() {
                override fun run() {
                    if (!isSettingOn()) {
                        TaskReporter.reportTasks("task_login")
                    }
                    BlackListChecker.checkBlackList(this@TopicDetailActivity, "post_comment") { check ->
                        if (check) {
                            this@TopicDetailActivity.startActivity<BlackListActivity>()
                            return@checkBlackList
                        }
                        // The reply dialog gets any saved draft for this comment's uuid and opens
                        // with type 2. The top-level dialog uses 1.
                        val s1 = inputComments[comment.uuid]
                        TopicCommentHelper.showTopicCommentDialog((this@TopicDetailActivity), s1, comment.uuid, 2, "回复" + comment.commenter)
                    }
                }
            })
        })
        // Praise is one-way: a view that is already selected ignores clicks. The view is selected
        // before the request and deselected again if it fails.
        val v = holder.findView<TextView>(R.id.tv_top_count)
        v.isSelected = comment.hasPraised()
        v.text = comment.praise_count
        v.onClick { clicked ->
            AnalyticsTracker.reportKeyValueEvent("点击话题点赞icon", "来源", "话题详情页评论区域")
            checkLogin(this@TopicDetailActivity, object : ReportableEvent(true) {
                override fun run() {
                    // The early return stops a second praise while one is in flight or already
                    // done.
                    if (v.isSelected) return
                    v.isSelected = !v.isSelected
                    TaskReporter.reportTaskWithFlag("task_like", !isSettingOn())
                    // On success the displayed count and the model both change. The model change
                    // keeps the praised state when the row is bound again.
                    presenter.praiseComment(comment.uuid,
                            { praise ->
                                if (clicked is TextView) {
                                    clicked.text = praise
                                }
                                comment.praise_count = praise
                                comment.setHasPraise(true)
                            },
                            {
                                v.isSelected = false
                                toastMessage(this@TopicDetailActivity, it)
                            }

                    )
                }
            })
        }
    }

    /**
     * Applies what TopicCommentDetailActivity changed to the tapped comment, then refreshes the
     * list. The Triple holds praise count, total comment count and reply count, and each is
     * applied only when not empty.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == commentDetailRequestCode) {
                // Without the Triple the result is ignored, and the comment list stays as it was.
                val counts = data.getSerializableExtra("commentsCount") as Triple<*, *, *>? ?: return
                val second = counts.second as String?
                if (isNotEmptyText(second)) {
                    commentCount?.text = second
                    updateBottomCount(second!!)
                }
                // The total comment count is applied even when no tapped comment is remembered.
                // The per-comment fields need one.
                val c = comment ?: return
                val first = counts.first as String?
                if (isNotEmptyText(first)) {
                    c.praise_count = first
                    c.setHasPraise(true)
                }
                val third = counts.third as String?
                if (isNotEmptyText(third)) {
                    c.follow_comment_count = third
                }
                // Each returned reply is inserted at index 0, so the order is reversed. Returned
                // [a, b] on top of [x] gives [b, a, x], and the previews then show b and a.
                val followComments = data.getSerializableExtra("followComments") as ArrayList<TopicComment>?
                if (followComments != null && followComments.isNotEmpty()) {
                    val items = c.follow_comment ?: mutableListOf()
                    for (followed in followComments) {
                        val item = TopicComment.FollowComment()
                        item.comment = followed.comment
                        item.commenter = followed.commenter
                        items.add(0, item)
                    }
                    c.follow_comment = items
                }
                // One refresh rebinds all rows after the changes above.
                topic_list.adapter.refresh()
            }
        }
    }

    /**
     * Shows at most two reply previews. A third or later entry only counts toward the "共N条回复"
     * label.
     */
    private fun bindFollowComments(holder: ViewHolderHelper, comments: MutableList<TopicComment.FollowComment>) {
        val tv_follow_comment_1 = holder.findView<TextView>(R.id.tv_follow_comment_1)
        val tv_follow_comment_2 = holder.findView<TextView>(R.id.tv_follow_comment_2)
        when (comments.size) {
            0 -> {
                tv_follow_comment_1.gone()
                tv_follow_comment_2.gone()
            }
            1 -> {
                bindFollowComment(tv_follow_comment_1, comments[0])
                tv_follow_comment_2.gone()
            }
            else -> {
                bindFollowComment(tv_follow_comment_1, comments[0])
                bindFollowComment(tv_follow_comment_2, comments[1])
            }
        }
    }

    /**
     * The name and the text are HTML-escaped separately, and only the name is wrapped in the
     * #333333 color markup. Markup typed by users is therefore shown as text.
     */
    private fun bindFollowComment(view: TextView, followComment: TopicComment.FollowComment) {
        view.visible()
        val commenter = followComment.commenter
        val name = htmlEscape(commenter)
        view.setHtmlTextAfterLayout(colorText(name, "#333333") + htmlEscape(followComment.comment))
    }

    /**
     * Shows one page of comments. A first page that is empty shows the empty-state footer, and
     * other cases remove it. toBottom scrolls to position 1, the sort header, so new comments come
     * into view.
     */
    fun showComments(list: List<TopicComment>, isLoadMore: Boolean, toBottom: Boolean) {
        // A load-more page never shows the empty footer, even when it is empty.
        if (isLoadMore || list.isNotEmpty()) {
            listView.removeFooterView(listStateView)
        } else {
            listStateView.showEmptyState()
            // The count check stops a second copy of the state footer from being added when this
            // runs again.
            if (listView.footerViewsCount == 0) {
                listView.addFooterView(listStateView)
            }
        }
        if (isLoadMore) {
            topic_list.appendData(list)
        } else {
            topic_list.setData(list)
        }
        topic_list.stopRefreshing()
        // Position 1 is the sort-tab header, which lies right above the first comment.
        if (toBottom) {
            TopicCommentHelper.scrollListToPosition(listView, 1)
        }
    }

    /**
     * A failed next page marks only the list's load-more. A failed first page turns the footer
     * into a reload button that reloads the list.
     */
    fun showLoadError(isLoadMore: Boolean, error: String?) {
        toastMessage(this, error)
        if (isLoadMore) {
            topic_list.onNetworkError()
        } else {
            dismissProgress()
            listStateView.showReloadState()
            if (listView.footerViewsCount == 0) {
                listView.addFooterView(listStateView)
            }
            // The listener is set on each failure. The last one wins.
            listStateView.setReloadListener(View.OnClickListener {
                topic_list.reload()
            })
        }
    }

    /**
     * Called by the presenter each time the detail loads. It can run again after a reload or a
     * login, so views are replaced or updated each time, not added. It also starts the comment
     * load and sets up the parts that depend on the topic type and status.
     */
    fun showTopicDetail(detailInfo: TopicDetailInfo) {
        // Reloading the list here means comments are only fetched once a detail has arrived.
        topic_list.reload()
        if (fromMsg) {
            val json = JSONObject()
            json.put("来源","消息查看原帖")
            json.put("名称", detailInfo.title)
            AnalyticsTracker.reportEvent("进入话题详情页", json)
        }
        if (fromTopicPraiseMsg) {
            val json = JSONObject()
            json.put("来源","帖子获赞消息")
            json.put("名称", detailInfo.title)
            AnalyticsTracker.reportEvent("进入话题详情页", json)
        }
        val title = topicDetail.findViewById<TextView>(R.id.tv_topic_title)
        if (detailInfo.title.isNotEmpty()) {
            title.text = detailInfo.title
        } else {
            title.gone()
        }
        if (detailInfo.head_img.isNotEmpty()) {
            topicDetail.findViewById<ImageView>(R.id.iv_head).setPic(detailInfo.head_img, R.drawable.img_head_portrait_user)
        }
        topicDetail.findViewById<TextView>(R.id.tv_topic_author).text = detailInfo.author
        topicDetail.findViewById<TextView>(R.id.tv_topic_date).text = detailInfo.post_time

        // The content HTML is wrapped in a page with a device-width viewport that is not scalable.
        // The CSS makes images, iframes and videos full width and sets paragraph style. The
        // topic's content is inserted as is.
        val dataStr = "<html><head><meta charset=\"utf-8\"/><meta name=\"viewport\" content=\"width=device-width, initial-scale=1, maximum-scale=1, user-scalable=0\"/>"+
        "<style>*{margin-left:0; padding-left:0; margin-left:0; padding-left:0;} img{width:100%; !important; height:auto;} iframe{width:100%; height:auto; allowfullscreen:true; frameborder:0;} video{width:100%; height:auto; controls; preloadVideoList:metadata;} p,span{height:auto; color:#666 !important; font-size:18px !important; line-height:1.4 !important; font-family:-apple-system,Helvetica,sans-serif;}</style>"+
        "</head><body>${detailInfo.content}</body></html>"

        // The old WebView is removed and destroyed before a new one is made, so reloads do not
        // stack WebViews or keep the old one running.
        findViewById<RelativeLayout>(R.id.rl_webview_holder).removeAllViews()
        webView?.destroy()
        // No base URL is given, so relative links in the content have no origin to resolve
        // against.
        webView = WebView(this)
        setupWebView(webView!!)
        webView!!.loadDataWithBaseURL(null, dataStr, "text/html", "utf-8", null)
        findViewById<RelativeLayout>(R.id.rl_webview_holder).addView(webView, ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT))


        topicDetail.findViewById<TextView>(R.id.tv_browse_count).text = detailInfo.visit_count

        // 举报
        topicDetail.findViewById<View>(R.id.tv_report).onClick {
            showReportPopup()
        }

        // The banner shows only when showBanner is "1". Its height follows the 690:220 ratio of
        // the width minus 30 dp. Example: a 1080 px screen at density 3 gives (1080 − 90) × 220 /
        // 690 = 315 px.
        if ("1" == detailInfo.showBanner) {
            val banner = topicDetail.findViewById<Banner>(R.id.banner)
            val bannerHeight = ((screenWidth(this) - dip(30)).toFloat() * 220 / 690).toInt()
            val layoutParams = banner.layoutParams
            layoutParams.height = bannerHeight
            banner.layoutParams = layoutParams
            BannerHelper.setupBanner(banner, object : BannerImageLoader<BannerInfo.BannerBean>() {
                override fun onItemClick(bean: BannerInfo.BannerBean?, imageView: ImageView) {
                    if (bean == null) {
                        return
                    }
                    var value: String? = null
                    if (bean.event != null && bean.event.notNulll()) {
                        value = bean.event.value
                        AnalyticsTracker.reportKeyValueEvent(bean.event.name, bean.event.key, value)
                    }
                    if (!CommonUtils.isNotEmpty(bean.link)) {
                        return
                    }
                    RouteBuilder.with(this@TopicDetailActivity).url(bean.link).routeWithLogin(bean.need_login == 1, value)
                }
            })
            loadBanner(banner)
        }
        // Shared by the header comment count and the bottom comment button. It logs the source,
        // then goes through login and the blacklist check before opening the top-level comment
        // dialog.
        val listener = View.OnClickListener { view ->
            when (view.id) {
                R.id.tv_comment_count -> {
                    AnalyticsTracker.reportKeyValueEvent("点击话题评论icon", "来源", "话题详情页正文区域")
                }
                R.id.tv_commenter -> {
                    AnalyticsTracker.reportKeyValueEvent("点击话题评论icon", "来源", "话题详情页底部固定按钮")
                }
            }
            // A user on the blacklist for "post_comment" is sent to BlackListActivity, and the
            // dialog does not open.
            checkLogin(this, object : ReportableEvent() {
                override fun run() {
                    if (!isSettingOn()) {
                        TaskReporter.reportTasks("task_login")
                    }
                    BlackListChecker.checkBlackList(this@TopicDetailActivity, "post_comment") { check ->
                        if (check) {
                            this@TopicDetailActivity.startActivity<BlackListActivity>()
                            return@checkBlackList
                        }
                        // Top-level drafts are keyed by the topic uuid, so they never mix with
                        // reply drafts, which are keyed by comment uuid.
                        val s1 = inputComments[uuid]
                        TopicCommentHelper.showTopicCommentDialog((this@TopicDetailActivity), s1, uuid, 1)
                    }
                }
            })
        }


        // commentCount is reassigned on each load. finish and the comment callbacks use whatever
        // it holds last.
        commentCount = topicDetail.findViewById<TextView>(R.id.tv_comment_count)
        commentCount!!.text = detailInfo.comment_count
        val praiseCount = topicDetail.findViewById<TextView>(R.id.tv_top_count)
        praiseCount.text = detailInfo.praise_count
        praiseCount.isSelected = detailInfo.hasPraised()
        // One handler for three views: the header count (tv_top_count), the bottom praise icon and
        // the guess-bar praise icon. All three are marked selected before the request, and all
        // three are reverted if it fails.
        val onPraiseClick = View.OnClickListener {
            when (it.id) {
                R.id.iv_top, R.id.iv_guess_prise -> {
                    AnalyticsTracker.reportKeyValueEvent("点击话题点赞icon", "来源", "话题详情页底部固定按钮")
                }
                R.id.tv_top_count -> {
                    AnalyticsTracker.reportKeyValueEvent("点击话题点赞icon", "来源", "话题详情页正文区域")
                }
            }
            checkLogin(this, object : ReportableEvent(true) {
                override fun run() {
                    // praiseCount's selected state is the only guard. Once it is set, any of the
                    // three views ignores further clicks.
                    if (praiseCount.isSelected) return
                    TaskReporter.reportTaskWithFlag("task_like", !isSettingOn())
                    findViewById<ImageView>(R.id.iv_top).isSelected = !praiseCount.isSelected
                    findViewById<ImageView>(R.id.iv_guess_prise).isSelected = !praiseCount.isSelected
                    praiseCount.isSelected = !praiseCount.isSelected
                    presenter.praiseTopic(
                            { praise ->
                                if (it is TextView) {
                                    // When the tap came from the header TextView, that view itself
                                    // gets the new count. The icons are ImageViews, so the header
                                    // count is updated instead.
                                    it.text = praise
                                } else {
                                    praiseCount.text = praise
                                }
                                detailInfo.praise_count = praise
                                detailInfo.setHasPraise(true)

                            },
                            {
                                findViewById<ImageView>(R.id.iv_top).isSelected = false
                                findViewById<ImageView>(R.id.iv_guess_prise).isSelected = false
                                praiseCount.isSelected = false
                                toastMessage(this@TopicDetailActivity, it)
                            }
                    )

                }
            })
        }
        praiseCount.setOnClickListener(onPraiseClick)
        // Set here and not in onCreate, so only a later tab click asks the presenter to sort. The
        // tab's label is passed as the sort key.
        tabSelector.setTabListener(object : TabSelector.TabListener {
            override fun onTabSelected(tab: TopicDetailSimpleTab) {
                presenter.sortComments(tab.text)
                AnalyticsTracker.reportKeyValueEvent("话题评论排序", "方式", tab.text)
            }
        })
        val llAnswer = topicDetail.findViewById<LinearLayout>(R.id.ll_answer)
        // Type "2" is a guessing topic: the bottom bar becomes the guess bar, and the header count
        // opens the guess flow. Any other type gets the normal comment bar, a praise icon and the
        // count button.
        when (detailInfo.type) {
            "2" -> {
                val answer = detailInfo.answer
                if (answer.isNullOrEmpty()) {
                    llAnswer.gone()
                } else {
                    llAnswer.visible()
                    topicDetail.findViewById<TextView>(R.id.tv_answer).text = "本期答案: ${detailInfo.answer}"
                }
                findViewById<LinearLayout>(R.id.ll_comment).gone()
                findViewById<LinearLayout>(R.id.ll_guess).visible()
                findViewById<ImageView>(R.id.iv_guess_prise).setOnClickListener(onPraiseClick)
                val iv_guess_prise = findViewById<View>(R.id.iv_guess_prise) as ImageView
                iv_guess_prise.isSelected = detailInfo.hasPraised()
                // guess_status "1" is open for guessing. "2" and "3" disable the button with their
                // own label, and tapping the header count only shows a toast. Any other value
                // leaves the guess button as the layout has it.
                when (detailInfo.guess_status) {
                    "1" -> {
                        findViewById<TextView>(R.id.tv_guess).setBackgroundColor(colorOf(this@TopicDetailActivity, R.color.orange))
                        findViewById<TextView>(R.id.tv_guess).isClickable = true
                        findViewById<TextView>(R.id.tv_guess).text = "立即竞猜"
                        // This shadows the outer comment listener, so in this branch the header
                        // count starts guessing and does not open the comment dialog.
                        val listener = View.OnClickListener {
                            // 已登录直接弹出竞猜框，否则登录后重新加载详情并自动竞猜
                            checkLogin(this@TopicDetailActivity, object : ReportableEvent() {
                                override fun run() {
                                    if (isSettingOn()) {
                                        showGuessPopup()
                                    } else {
                                        // The flag is picked up by the showTopicDetail call that
                                        // this reload triggers.
                                        presenter.loadDetail()
                                        shouldAutoGuess = true
                                    }
                                }
                            })
                        }
                        findViewById<TextView>(R.id.tv_guess).setOnClickListener(listener)
                        commentCount!!.setOnClickListener(listener)
                        // The auto-click runs once after the reload and clears the flag first, so
                        // a later load does not click again.
                        if(shouldAutoGuess){
                            shouldAutoGuess = false
                            findViewById<TextView>(R.id.tv_guess).performClick()
                        }
                    }
                    "2" -> {
                        findViewById<TextView>(R.id.tv_guess).setBackgroundColor(colorOf(this@TopicDetailActivity, R.color.text4))
                        findViewById<TextView>(R.id.tv_guess).isClickable = false
                        findViewById<TextView>(R.id.tv_guess).text = "已参与竞猜"
                        // onClick here adds a listener on top of the one wired before, which may
                        // make the earlier one fire as well.
                        commentCount!!.onClick {
                            showToast("已参与竞猜")
                        }
                    }
                    "3" -> {
                        findViewById<TextView>(R.id.tv_guess).setBackgroundColor(colorOf(this@TopicDetailActivity, R.color.text4))
                        findViewById<TextView>(R.id.tv_guess).isClickable = false
                        findViewById<TextView>(R.id.tv_guess).text = "竞猜已结束"
                        commentCount!!.onClick {
                            showToast("竞猜已结束")
                        }
                    }
                }
            }
            else -> {
                // Normal topic: the answer row is hidden, and the badge on the comment button
                // shows the comment count.
                llAnswer.gone()
                findViewById<LinearLayout>(R.id.ll_comment).visible()
                findViewById<LinearLayout>(R.id.ll_guess).gone()

                updateBottomCount(detailInfo.comment_count)
                // Switches between the article and the comments. With only the detail header on
                // screen it scrolls to the sort header (position 1), and a setSelection after 100
                // ms lands exactly on it. Otherwise it goes back to the position recorded while
                // reading the article.
                findViewById<RelativeLayout>(R.id.rl_count).onClick {
                    if (listView.lastVisiblePosition === 0) {
                        listView.smoothScrollToPosition(1)
                        listView.postDelayed({
                            listView.setSelection(1)
                        }, 100)
                    } else {
                        // The recorded values start at 0 and 0, which is the top of the page,
                        // until the scroll listener records something.
                        listView.setSelectionFromTop(firstVisiblePosition, firstVisibleTop)
                    }
                }
                findViewById<DrawableTextView>(R.id.tv_commenter).setOnClickListener(listener)
                findViewById<ImageView>(R.id.iv_top).setOnClickListener(onPraiseClick)
                val iv_top = findViewById<View>(R.id.iv_top) as ImageView
                iv_top.isSelected = detailInfo.hasPraised()
                // The bubble is only offered on normal topics, because it points at the bottom
                // comment button.
                showJifenBubble()
                commentCount!!.setOnClickListener(listener)
            }

        }
        // Share buttons exist only when status is "1". Each one passes its own analytics source to
        // shareTopic.
        if ("1" == detailInfo.status) {
            icon2.visible()
            iv_share.visible()
            iv_guess_share.visible()
            icon2.onClick {
                shareTopic(detailInfo, "话题详情页")
            }
            iv_share.onClick {
                shareTopic(detailInfo, "详情页底部分享按钮")
            }
            iv_guess_share.onClick {
                shareTopic(detailInfo, "详情页底部分享按钮")
            }
        } else {
            icon2.gone()
            iv_share.gone()
            iv_guess_share.gone()
        }

    }

    /**
     * Asks BannerLoader for the "your_che" position and puts the returned your_che list into the
     * banner.
     */
    private fun loadBanner(banner: Banner) {
        val params = hashMapOf<String, String>()
        params["position"] = "your_che"
        BannerLoader.loadBanners(this, params, { banners -> banner.update(banners.your_che) })
    }

    /**
     * Bottom report popup that lists reportReasons. Selecting any reason shows the success toast
     * and closes the popup. No request is sent from this method.
     */
    private fun showReportPopup() {
        val contentView = View.inflate(this, R.layout.pop_topic_report, null)
        val pop = PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        val lvList = contentView.findViewById<View>(R.id.lv_list) as ListView
        lvList.adapter = ArrayAdapter(this, R.layout.item_topic_report_pop, R.id.tv_report_reason, reportReasons)
        // The clicked row's index is ignored, so each reason takes the same path.
        lvList.setOnItemClickListener { _, _, _, _ ->
            showToast("举报成功")
            pop.dismiss()
        }
        contentView.findViewById<View>(com.branerio.imlib.R.id.tv_cancel).onClick {
            pop.dismiss()
        }
        // The window is dimmed to 40 % while the popup is open. The dismiss listener puts it back
        // to full opacity however the popup closes.
        pop.setOnDismissListener {
            val params = window.attributes
            params.alpha = 1.0f
            window.attributes = params
        }
        pop.isOutsideTouchable = true
        pop.animationStyle = R.style.assess_dialog_anim
        pop.showAtLocation(findViewById<RefreshLayout>(R.id.topic_list), Gravity.BOTTOM, 0, 0)
        val params = window.attributes
        params.alpha = 0.4f
        window.attributes = params
    }

    /**
     * Sets up each new WebView with zoom, wide viewport, overview mode, DOM storage, JavaScript
     * and file access. The chrome and view clients are empty subclasses.
     */
    private fun setupWebView(mWebView: WebView) {
        mWebView.view.setOverScrollMode(View.OVER_SCROLL_ALWAYS)
        mWebView.setScrollBarSize(0)
        mWebView.setWebChromeClient(object : WebChromeClient() {
        })
        mWebView.setWebViewClient(object : WebViewClient() {

        })
        // NARROW_COLUMNS with useWideViewPort and loadWithOverviewMode fits the content to the
        // screen width.
        val settings = mWebView.settings
        settings.allowFileAccess = true
        settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        settings.setSupportZoom(true)
        settings.builtInZoomControls = true
        settings.useWideViewPort = true
        settings.setSupportMultipleWindows(false)
        settings.loadWithOverviewMode = true
        settings.setAppCacheEnabled(true)
        settings.domStorageEnabled = true
        settings.javaScriptEnabled = true
        settings.pluginState = WebSettings.PluginState.ON_DEMAND
    }

    /**
     * Stops and destroys the WebView before the activity is torn down.
     */
    override fun onDestroy() {
        webView?.stopLoading()
        webView?.destroy()
        super.onDestroy()
    }

    /**
     * Shares the topic's H5 link. The first image of the comma-separated "image" extra is the
     * thumbnail, and an empty title falls back to the fixed text.
     */
    private fun shareTopic(detailInfo: TopicDetailInfo, BuriedPointStr: String) {
        var image = intent.getStringExtra("image")
        // Example: "a.jpg,b.jpg" gives "a.jpg". A value without a comma is used as is, and null
        // stays null.
        if (image != null && image.contains(",")) {
            image = image.split(",")[0]
        }
        // The share URL takes its host from DataLoader's server URL and adds this topic's uuid as
        // a query parameter.
        val url = "${DataLoader.getServerURL()}/h5pages/H5pages/topicDetail?uuid=${uuid}"
        val title = if (detailInfo.title.isNotEmpty()) detailInfo.title else "这篇文章已经引发热烈讨论，赶快来看看吧！"
        ShareUtils.shareWebLink(this, url, title, image, "这篇文章已经引发热烈讨论，赶快来看看吧！", object : ShareUtils.ShareListener(this) {
            override fun onStart(share_media: SHARE_MEDIA?) {
                super.onStart(share_media)
                AnalyticsTracker.reportKeyValueEvent("话题详情页点分享按钮", "来源", BuriedPointStr)
            }
        })
        // 标记，在 onStart 消费并发放任务
        if (isLogin()) {
            // Only logged-in users get the pending share task. It is set after shareWebLink
            // returns, before onStart can run again.
            shareRewardPending = true
        }
    }


    /**
     * Shows the comment count as a badge on the bottom comment button and hides it for "" or "0".
     * The left margin shrinks by 2 dp for each extra digit: "7" gives 26 dp, "12" gives 24 dp and
     * "1234" gives 20 dp. Five or more digits keep the margin from before.
     */
    fun updateBottomCount(bottomCount: String) {
        // Only the exact string "0" hides the badge, so "00" would still show.
        if (bottomCount.isNotEmpty() && bottomCount != "0") {
            val len = bottomCount.length
            val tv_count = findViewById<TextView>(R.id.tv_count)
            tv_count.text = bottomCount
            val tv_count2 = findViewById<TextView>(R.id.tv_count)
            val lp = tv_count2.layoutParams as ViewGroup.MarginLayoutParams
            findViewById<TextView>(R.id.tv_count).visible()
            // 按位数调整角标的左边距
            when (len) {
                1 -> {
                    lp.leftMargin = dip(26f)
                }
                2 -> {
                    lp.leftMargin = dip(24f)
                }
                3 -> {
                    lp.leftMargin = dip(22f)
                }
                4 -> {
                    lp.leftMargin = dip(20f)
                }
            }
            // The layout params are assigned again so the new margin takes effect.
            tv_count2.layoutParams = lp

        } else {
            // Hidden for an empty or zero count, so a stale number does not stay visible.
            findViewById<TextView>(R.id.tv_count).gone()
        }
    }

    /**
     * Full-screen popup where the user picks one of the fixed answers A–D and sends it as a
     * comment.
     */
    fun showGuessPopup() {
        val inflate = layoutInflater.inflate(R.layout.layout_topic_detail_guess_pop, null)
        val pop = PopupWindow(inflate, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true)
        inflate.isFocusable = true
        inflate.isFocusableInTouchMode = true
        val imageView = inflate!!.findViewById<ImageView>(R.id.iv_head)
        // The header image height is 180/750 of the screen width, in integer arithmetic. Example:
        // 1080 px gives 1080 × 180 / 750 = 259, and adding 0.5 keeps it at 259.
        val headwidth = UiHelper.getDisplayMetrics(this).widthPixels * 180 / 750
        val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (headwidth + 0.5f).toInt())
        imageView.layoutParams = params
        inflate.findViewById<View>(R.id.close).onClick { pop.dismiss() }
        val rv_answer: RecyclerView = inflate.findViewById(R.id.rv_answer)
        // Four columns fit the four answers in one row, and vertical scrolling is turned off.
        rv_answer.layoutManager = object : GridLayoutManager(this, 4) {
            override fun canScrollVertically(): Boolean {
                return false;
            }
        }
        // The answers start unchecked each time the popup opens, so an earlier choice is not kept.
        val answerList = ArrayList<TopicDetailGuessAnswerInfo>()
        answerList.add(TopicDetailGuessAnswerInfo("A", false))
        answerList.add(TopicDetailGuessAnswerInfo("B", false))
        answerList.add(TopicDetailGuessAnswerInfo("C", false))
        answerList.add(TopicDetailGuessAnswerInfo("D", false))
        rv_answer.adapter =
                RBAdapter<TopicDetailGuessAnswerInfo>(this, answerList).setLayoutId(R.layout.item_topic_detail_guess_list)
                        .setConverter(ItemConverter<TopicDetailGuessAnswerInfo> { holder, answer ->
                    val tvItem = holder.findView<TextView>(R.id.tv_item)
                    tvItem.text = answer.answer
                    if (answer.isChecked) {
                        tvItem.setBackgroundResource(R.drawable.button_corners_2dp_solid_white_stroke_ff6600)
                        tvItem.setTextColor(colorOf(this@TopicDetailActivity, R.color.orange))
                    } else {
                        tvItem.setBackgroundResource(R.drawable.button_corners_2dp_solid_white_stroke_f0f0f0)
                        tvItem.setTextColor(colorOf(this@TopicDetailActivity, R.color.text1))
                    }
                    // 单选：只勾选当前点击的答案
                    holder.getItemView().setOnClickListener {
                        // Each answer is compared by its label, and only the tapped one stays
                        // checked. A full notify then repaints every cell's style.
                        for (index in 0 until answerList.size) {
                            answerList[index].isChecked = answerList[index].answer==answer.answer
                        }
                        rv_answer.adapter!!.notifyDataSetChanged()
                    }
                })
        inflate.findViewById<View>(R.id.tv_submit_answer).onClick {
            // Sends the first checked answer and closes the popup. The toast appears only when the
            // last index is reached with nothing checked, so it shows once and not per row.
            for (i in 0 until answerList.size) {
                val answerInfo = answerList[i]
                if (answerInfo.isChecked) {
                    val answer = answerList[i].answer
                    postComment(answer!!)
                    pop.dismiss()
                    break
                } else if (i == answerList.size - 1) {
                    showToast("请选择答案")
                }
            }
        }
        pop.showAtLocation(findViewById<View>(R.id.root_layout), Gravity.BOTTOM, 0, 0)
    }

    // 提交评论
    private fun postComment(answer: String) {
        // Sends the chosen answer as a comment on this topic. Only a success reply whose data is a
        // JSON object adds the comment, and any other reply shows its msg as a toast.
        HttpHelper.newRequest(this).url("topic_authorized/add_comment")
                .baseUrl(ApiClient.getUrl(ApiClient.API_HOST))
                .param("uuid", uuid)
                .param("comment", answer)
                .request(object : HttpHelper.ResultCallback<JsonObjectInfo<JsonElement>>() {
                    override fun onSuccess(obj: JsonObjectInfo<JsonElement>?) {
                        if (HttpHelper.isSuccess(obj) && obj!!.data.isJsonObject) {
                            addCommentFromJson(obj.data.asJsonObject)
                            return
                        }
                        showToast(obj!!.msg)
                    }

                    override fun onFailed(msg: String?) {
                        super.onFailed(msg)
                        showToast(msg)
                    }
                })
    }

    /**
     * Builds a TopicComment from the server's reply, adds it through the same path as a dialog
     * comment, and marks the guess button as done. comment_count, uuid, commenter and comment must
     * be JSON primitives, while head_img may be missing.
     */
    private fun addCommentFromJson(commentJson: JsonObject) {
        val comment_count = commentJson.getAsJsonPrimitive("comment_count").asString
        val uuid = commentJson.getAsJsonPrimitive("uuid").asString
        val commenter = commentJson.getAsJsonPrimitive("commenter").asString
        val comment = commentJson.getAsJsonPrimitive("comment").asString
        // A missing or non-primitive head_img becomes "", and bindComment then shows the default
        // avatar.
        val head_img = (commentJson.get("head_img") as? JsonPrimitive)?.asString ?: ""
        val addedComment = TopicComment()
        addedComment.commenter = commenter
        addedComment.comment = comment
        addedComment.comment_time = "刚刚"
        addedComment.praise_count = "0"
        addedComment.uuid = uuid
        addedComment.head_img = head_img
        // This reuses onCommentAdded, so the counters, the task report and the list update all
        // match a comment posted from the dialog.
        onCommentAdded(comment_count, addedComment)
        findViewById<TextView>(R.id.tv_guess).setBackgroundColor(colorOf(this@TopicDetailActivity, R.color.text4))
        findViewById<TextView>(R.id.tv_guess).isClickable = false
        findViewById<TextView>(R.id.tv_guess).text = "已参与竞猜"
    }

    /**
     * Replaces the whole page with the state view. isLoadMore picks the deleted state when true
     * and the bad-network state when false. Reload brings the content back and loads the detail
     * again.
     */
    fun showDetailError(isLoadMore: Boolean, error: String?) {
        if (error != null) {
            toastMessage(this, error)
        }
        dismissProgress()
        icon2.gone()
        // The share button is hidden in both cases, so a failed topic cannot be shared.
        if (isLoadMore) {
            findViewById<TopicDetailStateView>(R.id.state_view).showDeleted()
        } else {
            findViewById<TopicDetailStateView>(R.id.state_view).showBadNetwork()
        }
        findViewById<LinearLayout>(R.id.ll_content).gone()
        // Tapping reload shows the content at once, before the new detail arrives.
        findViewById<TopicDetailStateView>(R.id.state_view).setReloadClick(View.OnClickListener {
            findViewById<LinearLayout>(R.id.ll_content).visible()
            findViewById<TopicDetailStateView>(R.id.state_view).hideState()
            presenter.loadDetail()
        })

    }


    /**
     * Returns a Pair of the presenter's first value and the comment-count text as the "newCount"
     * result. An empty string is sent if the detail never loaded.
     */
    override fun finish() {
        val first = presenter.visitAndCommentCount.first
        val commentCountText = commentCount?.text?.toString() ?: ""
        // Only the second value is replaced. The first value is kept as the presenter holds it.
        presenter.visitAndCommentCount = Pair(first, commentCountText)
        val intent = Intent()
        setResult(Activity.RESULT_OK, intent.putExtra("newCount", presenter.visitAndCommentCount))
        // Closes the points bubble before the window goes away.
        dismissJifenBubble()
        super.finish()
    }

    /**
     * Radio-style selection over any number of tabs. The check state is matched by label, so tabs
     * with the same text, such as the two "按热度" tabs, are checked together.
     */
    class TabSelector : View.OnClickListener {
        override fun onClick(v: View) {
            // Clicking the view that is already selected does nothing. Its same-label twin is a
            // different view, so clicking it fires the listener again.
            if (selectedTab == v) return
            for (tab in tabs) {
                if (v === tab) {
                    selectedTab = tab
                    listener?.onTabSelected(tab)
                    break
                }
            }
            // Example: after the pinned "按时间" is clicked, both "按时间" tabs are checked and both
            // "按热度" tabs are unchecked.
            for (tab in tabs) {
                tab.setCheck(tab.text == selectedTab!!.text)
            }
        }

        private var selectedTab: TopicDetailSimpleTab? = null
        private var listener: TabListener? = null
        /**
         * A hash set, so the order of the tabs is not defined. Lookup is by identity.
         */
        private val tabs = hashSetOf<TopicDetailSimpleTab>()

        /**
         * Adding a tab also makes this selector its click listener.
         */
        fun addTab(tab: TopicDetailSimpleTab) {
            tabs.add(tab)
            tab.setOnClickListener(this)
        }

        /**
         * Only removes the tab from the set. Its click listener is left as it is.
         */
        fun removeTab(tab: TopicDetailSimpleTab) {
            tabs.remove(tab)
        }

        interface TabListener {
            fun onTabSelected(tab: TopicDetailSimpleTab)
        }

        fun setTabListener(listener: TabListener) {
            this.listener = listener
        }
    }

    /**
     * 不占位置的NodataView
     */
    class GoneNoDataLayout : NoDataLayout {
        /**
         * All constructors lead to the three-argument one, so it can be built from code or from a
         * layout.
         */
        constructor(context: Context) : this(context, null)
        constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
        constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        }

        /**
         * Any requested visibility becomes GONE, so the list's own empty view never shows or takes
         * space. The state footer shows empty and error states instead.
         */
        override fun setVisibility(visibility: Int) {
            super.setVisibility(View.GONE)
        }

        /**
         * The text and image setters keep nothing and return this, so chained calls from the
         * refresh layout still work.
         */
        override fun setEmptyText(resourcepath: String?): GoneNoDataLayout {
            return (this)
        }

        override fun setEmptyImage(resource: Int): GoneNoDataLayout {
            return (this)
        }

        override fun setEmptyActionText(buttonString: String?): GoneNoDataLayout {
            return (this)
        }
    }
}
