/*
 * Drives the video detail screen through network calls for one topic uuid. Creating the presenter
 * posts a visit, then pushes the returned count into the shared list provider and into visitInfo.
 * loadComments fetches pages of comments, sorted by heat or by time, and hands them to the
 * VideoActivity. The page, sortKey and refreshing fields are shared between setSort, loadComments
 * and their callbacks, and page moves forward only after a successful load. praise and praiseTopic
 * send a like for either a comment or the topic itself.
 */
package com.ralrevel.toc.module.video

import android.util.Log
import com.privetor.api.ApiClient
import com.privetor.data.JsonArrayInfo
import com.privetor.data.JsonObjectInfo
import com.privetor.data.topic.TopicComment
import com.privetor.net.HttpHelper
import com.ralrevel.toc.module.video.listener.VideoListProvider
import com.google.gson.JsonElement
import com.google.gson.JsonObject

/**
 * 视频页面Presenter层
 * 封装接口调用
 */
class VideoPresenter(private val view: VideoActivity, private val uuid: String, private val provider: VideoListProvider) {
    private val tag = "VideoPresenter"

    /**
     * 视频信息 first - 浏览量
     */
    var visitInfo = Pair<String?, String?>(null, null)

    /**
     * Runs once per presenter, so each new presenter for a uuid records one more visit.
     */
    init {
        HttpHelper.newRequest(view)
            .url("topic/add_visit")
            .addParams(ApiClient.buildParams(ApiClient.TYPE_TOPIC))
            .addParam("uuid", uuid)
            .post(object : HttpHelper.ResultCallback<JsonObjectInfo<JsonObject>>() {
                override fun onSuccess(obj: JsonObjectInfo<JsonObject>?) {
                    // On an unsuccessful response nothing is updated, so the provider and
                    // visitInfo keep their old values.
                    if (!HttpHelper.isSuccess(obj)) {
                        return
                    }
                    val visitCount = obj!!.data.getAsJsonPrimitive("visit_count").asString
                    provider.updateVisitCount(uuid, visitCount)
                    // Only the first element is replaced here; the second is carried over
                    // unchanged.
                    visitInfo = Pair<String?, String?>(visitCount, visitInfo.second)
                    Log.i(tag, "visitCount: $visitCount")
                }
            })
    }

    /**
     * 视频评论排序
     * "按热度"->"hot_level", "按时间"->"post_time"
     */
    private var sortKey = "hot_level"

    /**
     * 当前请求评论页数
     */
    private var page = 1

    /**
     * 是否主动进行刷新
     * 判断是否在排序后进行的刷新
     */
    private var refreshing = false
    /**
     * Set only by the comment callbacks, and true only when a failure happened on page 1; callers
     * read it through isShowError.
     */
    private var showError = false

    /**
     * Any label other than "按时间" maps to hot_level. Because more defaults to false, a sort change
     * always reloads from page 1.
     */
    fun setSort(sort: String) {
        refreshing = true

        sortKey = if (sort == "按时间") "post_time" else "hot_level"
        loadComments()
    }

    fun setShowError(value: Boolean) {
        this.showError = value
    }

    fun isShowError(): Boolean {
        return showError
    }

    /**
     * hot_level--热度
     * post_time--时间
     *
     * @param more 用于判断是否需要刷新评论列表
     */
    fun loadComments(more: Boolean = false) {
        // A fresh load starts again at page 1, while a "more" load reuses the page number that the
        // last success advanced.
        if (!more) {
            page = 1
        }
        HttpHelper.newRequest(view)
            .url("topic/comment")
            .addParams(ApiClient.buildParams(ApiClient.TYPE_TOPIC))
            .addParam("uuid", uuid)
            .addParam("sort", "desc")
            .addParam("sort_by", sortKey)
            .addParam("page", page.toString())
            .addParam("page_size", "20")
            .get(object : HttpHelper.ResultCallback<JsonArrayInfo<TopicComment>>() {
                override fun onSuccess(obj: JsonArrayInfo<TopicComment>?) {
                    if (HttpHelper.isSuccess(obj)) {
                        setShowError(false)

                        val data = obj!!.data
                        // The refreshing value is passed first and then cleared, so only the first
                        // successful load after setSort reports true; if that load fails, the flag
                        // stays set until a later success.
                        view.showComments(data, more, refreshing)
                        refreshing = false

                        // The page advances only on success, so a failed "more" load retries the
                        // same page: after pages 1 and 2 succeed, page is 3, and a failure leaves
                        // it at 3.
                        page++
                    } else {
                        // Because a fresh load resets page to 1, a failed refresh also sets the
                        // error flag, even if comments were shown before.
                        setShowError(page == 1)
                        view.onCommentsError(more, obj?.msg)
                    }
                }

                override fun onFailed(msg: String?) {
                    setShowError(page == 1)
                    Log.i(tag, "onFailed: $msg")
                    view.onCommentsError(more, msg)
                }
            })
    }

    /**
     * 点赞，成功回调点赞数，失败回调错误信息
     */
    fun praise(uuid: String, onSuccess: ((String) -> Unit)?, onFailed: ((String?) -> Unit)? = null) {
        // Passing the presenter's own uuid here goes to the topic endpoint instead of the comment
        // endpoint.
        requestPraise(uuid, onSuccess, onFailed)
    }

    fun praiseTopic(onSuccess: ((String) -> Unit)?, onFailed: ((String?) -> Unit)? = null) {
        requestPraise(this.uuid, onSuccess, onFailed)
    }

    private fun requestPraise(uuid: String, onSuccess: ((String) -> Unit)?, onFailed: ((String?) -> Unit)?) {
        // The endpoint is chosen by comparing the given uuid with the topic uuid: equal means
        // topic praise, anything else means comment praise.
        val url = if (uuid == this.uuid) "topic_authorized/add_praise" else "topic_authorized/add_comment_praise"
        HttpHelper.newRequest(view)
            .url(url)
            .addParams(ApiClient.buildParams(ApiClient.TYPE_TOPIC))
            .addParam("uuid", uuid)
            .post(object : HttpHelper.ResultCallback<JsonObjectInfo<JsonElement>>() {
                override fun onSuccess(obj: JsonObjectInfo<JsonElement>?) {
                    // A success whose data is not a JSON object is reported through onFailed, with
                    // the server's msg.
                    if (HttpHelper.isSuccess(obj) && obj!!.data.isJsonObject) {
                        val praiseCount = obj.data.asJsonObject.getAsJsonPrimitive("praise_count").asString
                        onSuccess?.invoke(praiseCount)
                    } else {
                        onFailed?.invoke(obj?.msg)
                    }
                }

                override fun onFailed(msg: String?) {
                    Log.i(tag, "onFailed: $msg")
                    onFailed?.invoke(msg)
                }
            })
    }
}
