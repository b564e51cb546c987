/*
 * Keeps the highlight id-to-name list in memory, filled from the disk cache LightSpotConfigCache
 * when empty, and from the highlight_config request when the disk has nothing either. A successful
 * non-empty response replaces the memory list and is written back to disk. Callers get the list at
 * once when known, or through withSpots after the request; preloadSpots only starts a request with
 * no callback.
 */
package com.ralrevel.toc.helper2

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.privetor.api.ApiClient
import com.privetor.data.TwoInfo
import com.privetor.net.HttpHelper
import com.ralrevel.toc.data.cache.LightSpotConfigCache

/**
 * 车源亮点配置（id → 名称）：内存 → 磁盘缓存（版本见 LightSpotConfigCache）→ 接口
 */
object LightSpotCache {

    private val cacheData = LightSpotConfigCache()
    /**
     * An empty list means "not known yet", which triggers the disk read on the next getSpots.
     */
    private var spots: ArrayList<TwoInfo> = ArrayList()

    /**
     * What is known now (memory or disk); empty until a load finished.
     */
    fun getSpots(): ArrayList<TwoInfo> {
        if (spots.isEmpty()) {
            // CacheHelper.getCachedOrDefault is given the current empty list as the default; a
            // null result becomes a new empty list.
            spots = CacheHelper.getCachedOrDefault(spots, cacheData) ?: ArrayList()
        }
        return spots
    }

    @JvmStatic
    fun preloadSpots() {
        // The result is only stored; nobody is told when it arrives.
        if (getSpots().isEmpty()) fetchSpots(null)
    }

    /**
     * The callback gets the spots at once when known, else after the request (an empty list on
     * failure).
     */
    @JvmStatic
    fun withSpots(callback: (ArrayList<TwoInfo>) -> Unit) {
        val known = getSpots()
        if (known.isNotEmpty()) callback(known) else fetchSpots(callback)
    }

    private fun fetchSpots(callback: ((ArrayList<TwoInfo>) -> Unit)?) {
        HttpHelper.newRequest(this)
            .addParams(ApiClient.commonParams())
            .url("util/car/highlight_config")
            .get(object : HttpHelper.ResultCallback<JsonObject>() {
                override fun onSuccess(result: JsonObject?) {
                    val data = result?.get("data")
                    if (data != null && data.isJsonArray) {
                        val list: ArrayList<TwoInfo>? =
                            Gson().fromJson(data, object : TypeToken<ArrayList<TwoInfo>>() {}.type)
                        // A missing, non-array or empty response keeps the old list and leaves the
                        // disk cache untouched.
                        if (!list.isNullOrEmpty()) {
                            spots = list
                            CacheHelper.saveCache(list, cacheData)
                        }
                    }
                    // The callback always gets the current list, which may still be empty.
                    callback?.invoke(spots)
                }

                override fun onFailed(msg: String?) {
                    callback?.invoke(spots)
                }
            })
    }
}
