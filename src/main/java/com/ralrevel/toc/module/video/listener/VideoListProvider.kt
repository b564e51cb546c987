/*
 * Base class for a shared, paged video list. loadVideoList posts the subclass's request, parses
 * the info array, appends it to list, advances page and notifies every observer. Setting position
 * clamps the value and loads the next page once it comes within five items of the end. The loading
 * flag blocks overlapping requests, and endReached stops further "more" loads after a short page.
 */
package com.ralrevel.toc.module.video.listener

import com.privetor.data.JsonObjectInfo
import com.privetor.data.topic.VideoListBean
import com.privetor.net.HttpHelper
import com.privetor.util.JsonUtils
import com.ralrevel.toc.util.gson.GsonTypes
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * 视频列表数据提供者
 */
abstract class VideoListProvider {


    /**
     * Set before a request and cleared in both callbacks; while it is true, new load calls return
     * at once instead of being queued.
     */
    private var loading = false
    private var endReached = false


    companion object {
        private const val PRELOAD_THRESHOLD = 5
    }

    var columnId: String = ""

    /**
     * Holds every page loaded so far; observers receive only the newest page.
     */
    val list: ArrayList<VideoListBean> by lazy { arrayListOf<VideoListBean>() }

    protected var page: Int = 1

    protected var pageSize = 20

    private val observers = ArrayList<VideoListObserver>(2)

    /**
     * Replaces the items without touching page or endReached.
     */
    fun replaceVideoList(homeVideoList: ArrayList<VideoListBean>) {
        list.clear()
        list.addAll(homeVideoList)
    }

    /**
     * 加载视频列表，从头加载时会清空之前的列表
     *
     * @param refresh 是否从头加载
     */
    fun loadVideoList(refresh: Boolean = true) {
        if (loading) {
            return
        } else {
            loading = true
        }
        // A refresh skips the endReached check; the flag is computed again when the next page
        // arrives.
        if (refresh) {
            page = 1
            list.clear()
        } else if (endReached){
            loading = false
            return
        }

        buildRequest().post(object : HttpHelper.ResultCallback<JsonObjectInfo<JsonObject>>() {
            override fun onSuccess(obj: JsonObjectInfo<JsonObject>) {
                if (!HttpHelper.isSuccess(obj)) {
                    // Routes a server-side failure through onFailed, which clears loading and
                    // notifies observers.
                    onFailed(obj.msg)
                    return
                }
                loading = false
                // A missing info key becomes an empty string, which Gson parses to null, so the
                // result is an empty list and endReached becomes true.
                val info = JsonUtils.getString2(obj.data.toString(), "info") ?: ""
                val type = object : TypeToken<ArrayList<VideoListBean>>() {}.type
                // 带通配符的参数化类型直接使用原始类型
                val adaptedType: Type = if (type is ParameterizedType && GsonTypes.hasWildcards(type)) {
                    type.rawType
                } else {
                    GsonTypes.getAdaptedType(type)
                }
                val fromJson: ArrayList<VideoListBean> = Gson().fromJson<ArrayList<VideoListBean>>(info, adaptedType) ?: arrayListOf()
                // With pageSize 20, a page of 13 items sets endReached and a page of 20 does not.
                endReached = fromJson.size < pageSize
                list.addAll(fromJson)
                page++
                for (observer in observers) {
                    observer.onLoadSuccess(fromJson, refresh)
                }
            }

            override fun onFailed(msg: String?) {
                loading = false
                for (observer in observers) {
                    observer.onLoadFailed(msg, refresh)
                }
            }
        })
    }

    abstract fun buildRequest(): HttpHelper.RequestBuilder

    /**
     * Clamped against the current size: with 10 items, 15 becomes 9 and -3 becomes 0, while
     * exactly 10 is kept.
     */
    var position: Int = 0
        set(value) {
            val size = getListSize()
            val valuePosition = if (value > size) {
                size - 1
            } else if (value < 0) {
                0
            } else {
                value
            }
            field = valuePosition
            // Every assignment re-checks preloading, even when the value is unchanged.
            preloadIfNeeded()
        }

    fun updateVisitCount(uuid: String?, count: String) {
        for (smallVideoBean in list) {
            // Only the first item with a matching uuid is updated.
            if (smallVideoBean.uuid == uuid) {
                smallVideoBean.visit_count = count
                return
            }
        }
    }

    fun updateCommentCount(uuid: String?, count: String) {
        for (smallVideoBean in list) {
            if (smallVideoBean.uuid == uuid) {
                smallVideoBean.comment_count = count
                break
            }
        }
    }

    /**
     * The copy is shallow, so both lists share the same bean objects.
     */
    fun copyVideoList(): java.util.ArrayList<VideoListBean> {
        return java.util.ArrayList<VideoListBean>(list)
    }


    fun getListSize(): Int = list.size

    /**
     * 接近尾部自动预加载
     */
    private fun preloadIfNeeded() {
        if (endReached) {
            return
        }
        // Example with 20 items: position 15 gives 15 + 5 >= 20 and loads the next page, while
        // position 14 gives 19 and does not.
        val shouldPreload = this.position + PRELOAD_THRESHOLD >= getListSize()
        if (shouldPreload) {
            loadVideoList(false)
        }
    }

    fun addObserver(observer: VideoListObserver) {
        observers.add(observer)
    }

    fun removeObserver(observer: VideoListObserver) {
        observers.remove(observer)
    }

    /**
     * Does nothing by default; CarVideoProvider overrides it to drop its cache entry.
     */
    open fun release() {}

}
