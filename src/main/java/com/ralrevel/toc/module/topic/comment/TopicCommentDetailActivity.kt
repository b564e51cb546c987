/*
 * Shows one first-level topic comment as a list header, with its follow-up replies listed below
 * it, and lets the user praise or reply to any of them. onCreate reads the intent extras and wires
 * a RefreshLayout whose listeners call loadComments. Each successful load binds the header once
 * through bindComment and then fills or appends the reply rows. Praise results and replies posted
 * through TopicCommentDialog update the views immediately and are also collected in commentsCount
 * and followComments. finish() hands both back to the caller as the activity result.
 */
package com.ralrevel.toc.module.topic.comment

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.privetor.activity.BaseActivity
import com.privetor.activity.R
import com.privetor.adapter.baseAdapter.CommonViewHolder
import com.privetor.adapter.baseAdapter.SimpleListAdapter
import com.privetor.adapter.holder.ViewHolderHelper
import com.privetor.api.ApiClient
import com.privetor.component.DrawableTextView
import com.privetor.component.refresh.RefreshLayout
import com.privetor.data.JsonObjectInfo
import com.privetor.data.topic.TopicComment
import com.privetor.data.topic.TopicCommentDetail
import com.privetor.net.HttpHelper
import com.ralrevel.toc.component.GlobalThrottleClickListener
import com.ralrevel.toc.helper2.BlackListChecker
import com.ralrevel.toc.helper2.LoginManager
import com.ralrevel.toc.helper2.ReportableEvent
import com.ralrevel.toc.module.blackList.BlackListActivity
import com.ralrevel.toc.module.topic.TopicCommentDialog
import com.ralrevel.toc.module.topic.TopicCommentHelper
import com.ralrevel.toc.module.topic.detail.TopicDetailActivity
import com.ralrevel.toc.module.video.VideoActivity
import com.ralrevel.toc.util.StringUtils
import com.ralrevel.toc.util.hide
import com.ralrevel.toc.util.loadCircleImageWithError
import com.ralrevel.toc.util.show
import com.ralrevel.toc.util.toast
import com.google.gson.JsonElement
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity

/**
 * Receives reply and draft events from the comment dialog through CommentCallback, so the dialog
 * that bindComment opens reports back to onReplyAdded and onDraftSaved.
 */
class TopicCommentDetailActivity : BaseActivity(), TopicCommentDialog.CommentCallback {
    private lateinit var uuid: String
    private lateinit var topic_uuid: String
    private lateinit var follow_uuid: String

    private lateinit var title: String
    private var fromMsgComment = false
    private var fromMsgTopicComment = false
    private var fromMsgPraise = false

    private var jumpVideo = false
    private var jumpVideoSellCar = false

    private var isGuess = false
    private var isGuessFinished  = false

    private lateinit var topHolder: CommonViewHolder

    /**
     * first holds the header comment's new praise count, second the countText and third the
     * replyCount from the latest reply; a slot stays null until that event happens, and finish()
     * returns the whole triple.
     */
    private var commentsCount: Triple<String?, String?, String?> = Triple(null, null, null)
    private var page = 1
    /**
     * Replies posted while this screen is open, in the order they were posted, returned to the
     * caller in finish().
     */
    private val followComments: ArrayList<TopicComment> by lazy { ArrayList<TopicComment>() }
    /**
     * Unsent reply drafts keyed by the uuid of the comment being replied to; bindComment pre-fills
     * the dialog from here.
     */
    private val inputComments: HashMap<String, String> by lazy { HashMap<String, String>() }

    fun getSelf(): TopicCommentDetailActivity = this
    override fun getActivity(): Activity = getSelf()
    override fun getHostActivity2(): FragmentActivity = getSelf()

    override fun onCommentAdded(uuid: String?, newComment: TopicComment) {
    }

    /**
     * Inserts the new reply at the top of the list and keeps the reply count in the title current.
     */
    override fun onReplyAdded(uuid: String, countText: String?, replyCount: String?, newComment: TopicComment) {
        // Message-entry screens keep their own count in title, parsed and incremented here, e.g.
        // "5" becomes "6"; other entries show the replyCount supplied by the dialog.
        if (fromMsgComment || fromMsgPraise||fromMsgTopicComment) {
            // 回复 item+1
            title = title.toInt().plus(1).toString()
            findViewById<TextView>(R.id.tv_title).text = "${title}条回复"
        } else {
            findViewById<TextView>(R.id.tv_title).text = "${replyCount}条回复"
        }
        // Index 0 is the first reply row, since the header comment sits in a list header view
        // rather than in the adapter data.
        findViewById<RefreshLayout>(R.id.follow_comment_list).list.add(0, newComment)
        findViewById<RefreshLayout>(R.id.follow_comment_list).setData(findViewById<RefreshLayout>(R.id.follow_comment_list).list)
        // Position 1 skips the header view at position 0, so the new reply is scrolled into view.
        TopicCommentHelper.scrollListToPosition(findViewById<RefreshLayout>(R.id.follow_comment_list).listView, 1)
        // A reply aimed at the header comment is stored as a backUp() copy whose text gets a "："
        // prefix, which leaves the row just inserted unchanged.
        followComments.add(if (uuid == this.uuid) newComment.backUp().apply { comment = "：${newComment.comment}" } else newComment)

        commentsCount = commentsCount.copy(second = countText, third = replyCount)
    }

    /**
     * An empty message clears the draft for that comment; any other text replaces it.
     */
    override fun onDraftSaved(uuid: String, msg: String?) {
        if (StringUtils.isEmpty(msg)) {
            inputComments.remove(uuid)
        } else {
            inputComments.put(uuid, msg!!)
        }
    }

    /**
     * Extras must be read before setupViews(), because setupViews branches on the message flags.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_topic_comment_detail)

        // Missing string extras become "", so the lateinit fields are always initialised.
        uuid = intent.getStringExtra("uuid") ?: ""
        topic_uuid = intent.getStringExtra("topic_uuid") ?: ""
        follow_uuid = intent.getStringExtra("follow_uuid") ?: ""
        fromMsgComment = intent.getBooleanExtra("from_msg_comment", false)
        fromMsgTopicComment = intent.getBooleanExtra("from_msg_topic_comment", false)
        fromMsgPraise = intent.getBooleanExtra("from_msg_praise", false)

        jumpVideo = intent.getBooleanExtra("jump_video", false)
        jumpVideoSellCar = intent.getBooleanExtra("jump_video_sell_car", false)

        isGuess = intent.getBooleanExtra("isGuess",false)
        isGuessFinished =intent.getBooleanExtra("isGuessFinished",false)

        setupViews()
        findViewById<DrawableTextView>(R.id.tv_commenter).text = ""
        // Each adapter row is bound with isReply false; only the header gets the extra bindings.
        findViewById<RefreshLayout>(R.id.follow_comment_list).setAdapter(SimpleListAdapter<TopicComment>(this)
                .setConverter { holder, item -> bindComment(holder, item as TopicComment) }
                .setLayoutId(R.layout.item_topic_comment_detail))
        // Inflated with the same row layout but not attached yet; handleCommentDetail adds it as
        // the header on the first successful load.
        topHolder = CommonViewHolder.obtain(this, null, null, R.layout.item_topic_comment_detail, -1)
        // reload() is called last, after both listeners are in place; load-more pages forward and
        // refresh restarts from page 1.
        findViewById<RefreshLayout>(R.id.follow_comment_list).setBackToTopEnabled(false)
                .setRefreshEnabled(false)
                .setNoDataView(TopicDetailActivity.GoneNoDataLayout(this))
                .removeFooterView()
                .setLoadMoreListener { loadComments(true) }
                .setRefreshListener { loadComments(false) }
                .reload()
    }

    /**
     * Binds one comment row. With isReply true, meaning the header comment, it also drives
     * activity-level views: the commenter field becomes a reply shortcut, iv_top mirrors the
     * praise state, and the count and share views are hidden.
     */
    private fun bindComment(holder: ViewHolderHelper, comment: TopicComment, isReply: Boolean = false) {
        holder.findView<android.widget.ImageView>(R.id.iv_head).loadCircleImageWithError(comment.head_img, R.drawable.img_head_portrait_user)
        holder.setText2(R.id.tv_commenter, comment.commenter)
        holder.setText2(R.id.tv_comment, comment.comment)
        holder.setText2(R.id.tv_time, comment.comment_time)
        val tvTopCount = holder.findView<TextView>(R.id.tv_top_count)
        tvTopCount.text = comment.praise_count
        tvTopCount.isSelected = comment.hasPraised()

        // Reply flow: require login, then run the blacklist check for "post_comment"; a blocked
        // user is sent to BlackListActivity, anyone else gets the reply dialog pre-filled with any
        // saved draft for this comment.
        val commentReplyClick = GlobalThrottleClickListener {
            LoginManager.startLogin(this, object : ReportableEvent() {
                override fun run() {
                       // 黑名单检测
                    BlackListChecker.checkBlackList(this@TopicCommentDetailActivity,"post_comment"){
                        isBlock->
                        if (isBlock) {
                            startActivity<BlackListActivity>()
                        }else {
                            TopicCommentHelper.showTopicCommentDialog(this@TopicCommentDetailActivity, inputComments[comment.uuid], comment.uuid, 2, "回复${comment.commenter}")
                        }
                    }

                }
            })
        }
        holder.view.setOnClickListener(commentReplyClick)
        // Praise is one-way: an already selected count returns at once, so there is no un-praise
        // path.
        val praiseClick = object : View.OnClickListener {
            override fun onClick(v: View) {
                LoginManager.startLogin(this@TopicCommentDetailActivity, object : ReportableEvent() {
                    override fun run() {
                        // The selected state is captured before the optimistic toggle, so the
                        // failure path can restore exactly this value.
                        var hasPraise = tvTopCount.isSelected
                        if (hasPraise) {
                            return
                        }
                        if (isReply) {
                            findViewById<ImageView>(R.id.iv_top).isSelected = !hasPraise
                        }
                        // The view is marked as praised before the request; success keeps it and
                        // writes the server count into the view and the model.
                        tvTopCount.isSelected = !hasPraise
                        addCommentPraise(comment.uuid, { newCountText ->
                            if (uuid == comment.uuid) {
                                // Only a praise on the header comment is reported back to the
                                // caller through commentsCount.
                                commentsCount = commentsCount.copy(first = newCountText)
                            }
                            tvTopCount.setText(newCountText)
                            comment.praise_count = newCountText
                            comment.setHasPraise(true)
                        }, {
                            // On failure both indicators revert to the captured state and the
                            // server message is shown.
                            if (isReply) {
                                findViewById<ImageView>(R.id.iv_top).isSelected = hasPraise
                            }
                            tvTopCount.isSelected = hasPraise
                            toast(it)
                        })
                    }
                })
            }
        }
        tvTopCount.setOnClickListener(praiseClick)
        // The header binding also puts "回复" plus the commenter's name into the activity's
        // commenter field and gives it the same reply listener.
        if (isReply) {
            findViewById<DrawableTextView>(R.id.tv_commenter).setText( "回复" + comment.commenter)

            holder.view.setBackgroundColor(Color.WHITE)
            findViewById<DrawableTextView>(R.id.tv_commenter).setOnClickListener(commentReplyClick)
            findViewById<ImageView>(R.id.iv_top).setSelected(comment.hasPraised())


            findViewById<ImageView>(R.id.iv_top).setOnClickListener(praiseClick)
            hide(findViewById<RelativeLayout>(R.id.rl_count))
            hide(findViewById<ImageView>(R.id.iv_share))
        }
    }

    /**
     * Sends the default API params plus the comment uuid; the result is routed through
     * PraiseCallback to the two lambdas.
     */
    private fun addCommentPraise(uuid: String?, onSuccess: (NewCount: String?) -> Unit, onFailed: ((msg: String?) -> Unit)? = null) {
        HttpHelper.newRequest(this)
                .buildUrl("topic_authorized/add_comment_praise")
                .setParams(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
                .addParam("uuid", uuid)
                .execute(PraiseCallback(onSuccess, onFailed))
    }

    /**
     * A nested, not inner, class: it reaches the activity only through the lambdas it is given,
     * and either lambda may be absent.
     */
    private class PraiseCallback(private val onSuccessCallback: ((NewCount: String?) -> Unit)? = null,
                                 private val onFailureCallback: ((msg: String?) -> Unit)? = null) : HttpHelper.ResultCallback<JsonObjectInfo<JsonElement>>() {
        override fun onSuccess(data: JsonObjectInfo<JsonElement>?) {
            handleResponse(data)
        }

        override fun onFailed(msg: String?) {
            onFailureCallback?.invoke(msg)
        }

        fun handleResponse(data: JsonObjectInfo<JsonElement>?) {
            // Success requires both an OK response and data passing isJsonObject(). Otherwise the failure
            // callback gets the server message, which may be null.
            if (HttpHelper.isSuccess(data) && data!!.data.isJsonObject()) {
                val praiseData = data.data.getAsJsonObject()
                val NewCount = praiseData.getAsJsonPrimitive("praise_count").getAsString()
                onSuccessCallback?.invoke(NewCount)
            } else {
                onFailureCallback?.invoke(data?.msg)
            }
        }
    }

    /**
     * Chooses the endpoint from the entry flags, loads, and either replaces or appends the reply
     * rows; the list is shown again and the deleted panel hidden before every request.
     */
    private fun loadComments(loadMore: Boolean = false) {
        show(findViewById<LinearLayout>(R.id.ll_comment_list))
        hide(findViewById<RelativeLayout>(R.id.ll_comment_deleted))
        val pageParams = hashMapOf("uuid" to uuid)
        // The flags are tested in order, so fromMsgComment wins over fromMsgPraise, which wins
        // over fromMsgTopicComment.
        val api = when {
            fromMsgComment -> {
                pageParams["follow_uuid"] = follow_uuid
                "topic/dialog_comment"
            }
            fromMsgPraise -> {
                "topic/pushed_praise"
            }
            fromMsgTopicComment -> {
                "topic/dialog_comment"
            }
            else -> {
                // Only the plain comment-detail endpoint pages; a refresh resets page to 1, while
                // load-more keeps the counter advanced by the last success.
                if (!loadMore) {
                    page = 1
                }
                // For example, the second load-more after a refresh sends page=3 with
                // page_size=20.
                pageParams["page"] = "$page"
                pageParams["page_size"] = "20"
                "topic/comment_detail"
            }
        }
        // Default API params are set first and the page params second.
        HttpHelper.newRequest(this)
                .buildUrl(api)
                .setParams(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
                .setParams(pageParams)
                .execute(object : HttpHelper.ResultCallback<JsonObjectInfo<TopicCommentDetail>>() {
                    override fun onSuccess(data: JsonObjectInfo<TopicCommentDetail>?) {
                        handleCommentDetail(data)
                    }

                    override fun onFailed(msg: String?) {
                        findViewById<RefreshLayout>(R.id.follow_comment_list).onNetworkError()
                    }

                    fun handleCommentDetail(data: JsonObjectInfo<TopicCommentDetail>?) {
                        if (HttpHelper.isSuccess(data)) {
                            val commentDetail = data!!.data!!

                            // A deleted comment swaps the list for the deleted panel, clears the
                            // title, hides the original-post button and returns before the list or
                            // page counter changes.
                            if (commentDetail.deleted==1) {
                                show(findViewById<RelativeLayout>(R.id.ll_comment_deleted))
                                hide(findViewById<LinearLayout>(R.id.ll_comment_list))
                                findViewById<TextView>(R.id.tv_title).text = ""
                                hide(findViewById<TextView>(R.id.right))
                                return
                            }

                            // The header count is 0 only until the first successful load, so the
                            // header comment is added and bound once, not on every page.
                            val tailer = findViewById<RefreshLayout>(R.id.follow_comment_list).listView.headerViewsCount == 0

                            if (tailer) {
                                findViewById<RefreshLayout>(R.id.follow_comment_list).addHeaderView(topHolder.rootView)
                                bindComment(topHolder, commentDetail.first_level_comment, true)
                            }
                            // Load-more appends to the rows already shown; any other load replaces
                            // them.
                            if (loadMore) {
                                findViewById<RefreshLayout>(R.id.follow_comment_list).appendData(commentDetail.follow_comment)
                            } else {
                                findViewById<RefreshLayout>(R.id.follow_comment_list).setData(commentDetail.follow_comment)
                            }

                            findViewById<RefreshLayout>(R.id.follow_comment_list).setRefreshEnabled(false)
                            // Advanced after every successful non-deleted load, including message
                            // entries that never send it.
                            page++
                        } else {
                            // A non-success response is shown the same way as a transport failure.
                            findViewById<RefreshLayout>(R.id.follow_comment_list).onNetworkError()
                        }
                    }
                })
    }

    /**
     * Any exit through finish() returns RESULT_OK with the praise and reply counts and the replies
     * posted on this screen, even when nothing changed.
     */
    override fun finish() {
        val data = Intent()
        data.putExtra("commentsCount", commentsCount)
        data.putExtra("followComments", followComments)
        setResult(Activity.RESULT_OK, data)
        super.finish()
    }

    /**
     * The back button calls finish() so the result extras are always set.
     */
    private fun setupViews() {
        findViewById<ImageButton>(R.id.icon1).onClick { finish() }
        // Only message entries get the original-post button; ordinary entries hide it.
        if (fromMsgComment || fromMsgPraise||fromMsgTopicComment) {
            findViewById<TextView>(R.id.right).text = "查看原帖"
            show(findViewById<TextView>(R.id.right))
            findViewById<TextView>(R.id.right).onClick {
                // jumpVideo is checked before jumpVideoSellCar; if neither is set the topic detail
                // screen opens, and every target gets topic_uuid with fromMsg set.
                if(jumpVideo){
                    startActivity<VideoActivity>("uuid" to topic_uuid,"fromMsg" to true)
                }
                else  if (jumpVideoSellCar) {
                    startActivity<VideoActivity>("uuid" to topic_uuid,"fromMsg" to true,"isVideoSellCar" to true)
                }else {
                    startActivity<TopicDetailActivity>("uuid" to topic_uuid, "fromMsg" to true) }

            }
        } else {
            hide(findViewById<TextView>(R.id.right))
        }

        // The caller's reply count also seeds the counter that onReplyAdded increments for message
        // entries.
        title = intent.getStringExtra("follow_comment_count") ?: ""

        // A missing or empty count leaves the title blank instead of showing a bare suffix.
        findViewById<TextView>(R.id.tv_title).text = if (StringUtils.isEmpty(title)) "" else "$title" + "条回复"




    }


}
