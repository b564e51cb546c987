/*
 * Front end for event tracking that forwards parameters, events and page calls to a single
 * ParamTracker, either a JsonTracker or an UmengTracker chosen by type. The delegate is created on
 * first use and then kept, so setType takes effect only before the first call that touches it.
 * Parameters build up in the delegate until onEvent, and empty keys or event names are logged and
 * dropped.
 */
package com.ralrevel.toc.tracking

import android.util.Log
import org.json.JSONException
import org.json.JSONObject

class Tracker : TrackSink {

    /**
     * Created lazily by paramTracker and never replaced.
     */
    private var tracker: ParamTracker? = null
    private var type = TYPE_JSON

    constructor() {
        type = TYPE_JSON
    }

    constructor(type: Int) {
        this.type = type
    }

    override fun addParam(key: String?, value: String?): TrackSink {
        return putParam(key, value)
    }


    fun putParam(key: String?, value: String?): Tracker {
        if (key.isNullOrEmpty()) {
            Log.e(TAG, "Track Key Is Empty")
            return this
        }
        paramTracker.putParam(key, value)
        return this
    }

    fun put(key: String?, value: String?): Tracker = putParam(key, value)

    /**
     * Same as onEvent.
     */
    fun track(eventName: String?) = onEvent(eventName)

    fun addJsonString(json: String?): Tracker {
        try {
            val jsonObject = JSONObject(json)
            val iterator = jsonObject.keys()
            while (iterator.hasNext()) {
                val key = iterator.next()
                // Each value is stored as a string through optString.
                val value = jsonObject.optString(key, "")
                paramTracker.putParam(key, value)
            }
        } catch (e: JSONException) {
        }
        return this
    }

    fun addJsonObject(jsonObject: JSONObject?): Tracker {
        if (jsonObject == null) {
            return this
        }
        val iterator = jsonObject.keys()
        while (iterator.hasNext()) {
            val key = iterator.next()
            val value = jsonObject.optString(key, "")
            paramTracker.putParam(key, value)
        }
        return this
    }

    // 首次使用时按当前类型创建
    private val paramTracker: ParamTracker
        get() {
            if (tracker == null) {
                tracker = createTracker()
            }
            return tracker!!
        }

    private fun createTracker(): ParamTracker {
        when (type) {
            TYPE_JSON -> return JsonTracker()
            TYPE_UMENG -> return UmengTracker()
        }
        // Any type other than the two constants falls back to JSON tracking.
        return JsonTracker()
    }

    fun setType(type: Int): Tracker {
        this.type = type
        return this
    }

    /**
     * 触发事件
     *
     * @param eventName 自定义事件名称
     */
    override fun onEvent(eventName: String?) {
        if (eventName.isNullOrEmpty()) {
            Log.e(TAG, "Track Name Is Empty")
            return
        }
        // Parameters are sent with the event; both delegates then start a fresh map.
        paramTracker.onEvent(eventName)
    }

    override fun onPageStart(pageName: String?) {
        paramTracker.onPageStart(pageName)
    }

    override fun onPageEnd(pageName: String?) {
        // For JSON tracking, the parameters gathered so far go with the page end and are not
        // cleared.
        paramTracker.onPageEnd(pageName)
    }

    companion object {
        private const val TAG = "Track"

        /**
         * 友盟统计
         */
        const val TYPE_UMENG = 2

        /**
         * 自定义数据管理埋点
         */
        const val TYPE_JSON = 1
    }
}
