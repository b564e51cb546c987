/*
 * Drives a topic detail screen: it fetches the topic, pages through its comments and sends praise
 * for the topic or a comment, and reports every outcome to the activity. Construction posts a
 * visit at once, and the returned count is held in visitAndCommentCount so that loadDetail can
 * overwrite the detail's own visit_count, but only if that response arrived first. loadComments
 * keeps page, sortBy and sorting between calls. page restarts at 1 for a fresh load and advances
 * only after a successful page, and sortComments sets sorting so the next successful result is
 * flagged as a re-sort.
 */
package com.ralrevel.toc.module.topic.detail

import android.util.Log
import com.privetor.api.ApiClient
import com.privetor.data.JsonArrayInfo
import com.privetor.data.JsonObjectInfo
import com.privetor.data.topic.TopicComment
import com.privetor.data.topic.TopicDetailInfo
import com.privetor.net.HttpHelper
import com.google.gson.JsonElement
import com.google.gson.JsonObject

class TopicDetailPresenter(private val view: TopicDetailActivity, private val uuid: String) {
    /**
     * Set on each comment result: false after a success, and on failure true only when the failed
     * request was for page 1, since page is not advanced on failure.
     */
    var loadMoreFailed = false
    private val tag = "TopicDetailPresenter"
    /**
     * First is the visit count from add_visit and second is the comment count taken from the
     * detail; second is filled only when first was already set.
     */
    var visitAndCommentCount: Pair<String?, String?> = Pair(null, null)

    /**
     * Runs once per presenter, so each presenter posts one visit; the POST is independent of
     * loadDetail and may complete before or after it.
     */
    init {
        HttpHelper.newRequest(view)
                .url("topic/add_visit")
                .params(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
                .param("uuid", uuid)
                .post(object : HttpHelper.ResultCallback<JsonObjectInfo<JsonObject>>() {
                    override fun onSuccess(result: JsonObjectInfo<JsonObject>?) {
                        handleVisitCount(result)
                    }

                    private fun handleVisitCount(info: JsonObjectInfo<JsonObject>?) {
                        if (HttpHelper.isSuccess(info)) {
                            // Expects data to hold a visit_count primitive; the second slot of the
                            // pair is kept as it was.
                            val visitCount: String = info!!.data.getAsJsonPrimitive("visit_count").getAsString()
                            visitAndCommentCount = Pair(visitCount, visitAndCommentCount.second)
                            Log.i(tag, "visitCount: $visitCount")
                        }
                    }
                })
    }

    fun loadDetail() {
        view.hideEmptyView()
        HttpHelper.newRequest(view)
                .url("topic/detail")
                .params(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
                .param("uuid", uuid)
                .get(object : HttpHelper.ResultCallback<JsonObjectInfo<TopicDetailInfo>>() {
                    override fun onSuccess(result: JsonObjectInfo<TopicDetailInfo>?) {
                        handleDetail(result)
                    }

                    private fun handleDetail(info: JsonObjectInfo<TopicDetailInfo>?) {
                        // Progress is dismissed on every success callback, before the result is
                        // checked.
                        view.dismissProgress()
                        if (HttpHelper.isSuccess(info)) {
                            val detail: TopicDetailInfo = info!!.data
                            // A deleted topic is not shown; it is reported as an error with true
                            // and no message.
                            if (detail.isDeleted) {
                                view.showDetailError(true, null)
                            } else {
                                // Inside apply, first refers to the pair as it was before
                                // reassignment: with first = "12" the pair becomes ("12",
                                // comment_count) and the detail shows 12 visits. If add_visit has
                                // not answered yet, the detail keeps its own count.
                                visitAndCommentCount.apply {
                                    if (first != null) {
                                        visitAndCommentCount = Pair(first, detail.comment_count)
                                        detail.visit_count = first
                                    }
                                }
                                view.showTopicDetail(detail)
                            }

                        } else {
                            // The server's msg, if any, is passed through; false marks this as a
                            // load failure, not a deletion.
                            view.showDetailError(false, info?.msg)
                        }
                    }

                    override fun onFailed(msg: String?) {
                        Log.i(tag, "onFailed: $msg")
                        view.showDetailError(false, msg)
                    }
                })

    }

    /**
     * True from sortComments until the next successful comment load, so only that one result is
     * flagged as a re-sort.
     */
    private var sorting = false

    fun sortComments(sort: String) {
        sorting = true
        // Any label other than the two known ones falls back to hot_level.
        this.sortBy = when (sort) {
            "按热度" -> "hot_level"
            "按时间" -> "post_time"
            else -> "hot_level"
        }
        // Called without loadMore, so a re-sort always restarts at page 1.
        loadComments()
    }

    /**
     * Server field name for ordering; comments are always requested in descending order by it.
     */
    private var sortBy: String = "hot_level"

    fun isSortByHot(): Boolean = sortBy == "hot_level"
    /**
     * Next page to request, counting from 1.
     */
    private var page: Int = 1
    fun loadComments(loadMore: Boolean = false) {
        // A fresh load resets to page 1, while loadMore uses whatever page the last success left:
        // after pages 1 and 2 load, page is 3.
        if (!loadMore) {
            page = 1
        }
        HttpHelper.newRequest(view)
                .url("topic/comment")
                .params(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
                .param("uuid", uuid)
                .param("sort", "desc")
                .param("sort_by", sortBy)
                .param("page", page.toString())
                .param("page_size", "20")
                .get(object : HttpHelper.ResultCallback<JsonArrayInfo<TopicComment>>() {
                    override fun onSuccess(result: JsonArrayInfo<TopicComment>?) {
                        handleComments(result)
                    }

                    private fun handleComments(info: JsonArrayInfo<TopicComment>?) {
                        if (HttpHelper.isSuccess(info)) {
                            loadMoreFailed = false
                            val comments: List<TopicComment> = info!!.data
                            // loadMore lets the view append instead of replace; sorting is read
                            // here before it is cleared.
                            view.showComments(comments, loadMore, sorting)
                            sorting = false
                            // Because page advances only here, a failed page is requested again on
                            // the next loadMore.
                            page++
                        } else {
                            loadMoreFailed = page == 1
                            view.showLoadError(loadMore, info?.msg)
                        }
                    }

                    override fun onFailed(msg: String?) {
                        loadMoreFailed = page == 1
                        Log.i(tag, "onFailed: $msg")
                        view.showLoadError(loadMore, msg)
                    }
                })
    }

    /**
     * 赞话题
     */
    fun praiseTopic(onSuccess: ((String) -> Unit)?, onFailed: ((String?) -> Unit)? = null) {
        sendPraiseRequest(uuid, onSuccess, onFailed)
    }

    /**
     * 赞评论
     */
    fun praiseComment(uuid: String, onSuccess: ((String) -> Unit)?, onFailed: ((String?) -> Unit)? = null) {
        sendPraiseRequest(uuid, onSuccess, onFailed)
    }

    /**
     * 发送赞请求
     */
    private fun sendPraiseRequest(uuid: String, onSuccess: ((String) -> Unit)?, onFailed: ((String?) -> Unit)?) {
        // The endpoint is chosen by comparing the target uuid with the topic's: equal means topic
        // praise, and anything else means comment praise.
        val url = if (uuid == this.uuid) "topic_authorized/add_praise" else "topic_authorized/add_comment_praise"
        HttpHelper.newRequest(view)
                .url(url)
                .params(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
                .param("uuid", uuid)
                .post(object : HttpHelper.ResultCallback<JsonObjectInfo<JsonElement>>() {
                    override fun onSuccess(result: JsonObjectInfo<JsonElement>?) {
                        handlePraiseResult(result)
                    }

                    private fun handlePraiseResult(info: JsonObjectInfo<JsonElement>?) {
                        // onFailed also runs when isSuccess passes but data.isJsonObject() is false.
                        if (HttpHelper.isSuccess(info) && info!!.data.isJsonObject()) {
                            // The new praise_count is handed back as a string for the caller to
                            // display.
                            val praiseCount = info.data.getAsJsonObject().getAsJsonPrimitive("praise_count").getAsString()
                            onSuccess?.invoke(praiseCount)
                            return
                        }
                        onFailed?.invoke(info?.msg)
                    }

                    // Network-level failures reach onFailed with HttpHelper's message; both caller
                    // callbacks are optional.
                    override fun onFailed(msg: String?) {
                        Log.i(tag, "onFailed: $msg")
                        onFailed?.invoke(msg)
                    }
                })
    }


}
