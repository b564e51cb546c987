/*
 * Builds the signed request for car video lists and keeps one provider per combination of dealer,
 * home flag, city, page size and middle-video flag in a companion map. release removes the
 * instance's map entry, so the next getOrCreate with the same values creates a new provider with
 * an empty list. The request also carries the user's tel, a device id and a sign computed over the
 * parameters.
 */
package com.ralrevel.toc.module.video.listener

import com.privetor.util.CommonUtils

import com.privetor.api.ApiClient
import com.privetor.data.DataUtil
import com.privetor.net.HttpHelper
import com.ralrevel.toc.application.Car300App
import com.ralrevel.toc.helper2.UserInfoHelper

/**
 * 视频列表数据加载
 */
class CarVideoProvider private constructor(val dealerId: String, val isHome: Int, val cityId: Int, val pageSizeParam: Int, val isHomeMiddleVideo: Int) : VideoListProvider() {

    companion object {

        const val DEALER_ID = "dealer_id"
        const val IS_HOME = "is_home"
        const val CITY_ID = "city_id"
        const val PAGE_SIZE = "page_size"
        const val IS_HOME_MIDDLE_VIDEO = "is_home_middle_video"

        /**
         * A plain HashMap in the companion; an entry stays until release is called on its
         * provider.
         */
        private val cache = HashMap<String, CarVideoProvider>()

        fun getOrCreate(dealerId: String = "0", isHome: Int = 0, cityId: Int = 0, pageSizeParam: Int = 20, isHomeMiddleVideo: Int = 0): CarVideoProvider {
            // One provider is cached per parameter combination and shared by every caller. The key
            // joins the values with a separator.
            val key = dealerId + "|" + isHome.toString() + "|" + cityId.toString() + "|" + pageSizeParam.toString() + "|" + isHomeMiddleVideo.toString()
            // Example: getOrCreate("12", 1, 3) uses the key "12|1|3|20|0" and returns the same
            // instance on every later call with those values.
            if (cache.containsKey(key)) {
                return cache[key]!!
            } else {
                return CarVideoProvider(dealerId, isHome, cityId, pageSizeParam, isHomeMiddleVideo).also {
                    // Copies the requested size into the base field, so endReached compares each
                    // returned page against this size rather than the default 20.
                    it.pageSize = pageSizeParam
                    cache.put(key, it)
                }
            }
        }

    }

    override fun release() {
        // Rebuilds the same key from the constructor values, so the entry this instance was stored
        // under is the one removed.
        val key = dealerId + "|" + isHome.toString() + "|" + cityId.toString() + "|" + pageSizeParam.toString() + "|" + isHomeMiddleVideo.toString()
        if (cache.containsKey(key)) {
            cache.remove(key)
        }
    }

    override fun buildRequest(): HttpHelper.RequestBuilder {
        val params = HashMap<String, String>()
        //首页汽车视频中间位置视频，从第二页开始加载
        if (page == 1 && isHomeMiddleVideo == 1) {
            page++
        }
        params["page"] = page.toString()
        params[DEALER_ID] = dealerId
        params[IS_HOME] = isHome.toString()
        params["city"] = cityId.toString()
        params[PAGE_SIZE] = pageSizeParam.toString()
        params["tel"] = UserInfoHelper.getUsername()
        val deviceInfo = CommonUtils.getAppInfoByType(2, Car300App.instance)
        params["device_id"] = deviceInfo
        // The sign is computed from the map as it stands at this point, before
        // ApiClient.commonParams() are added to the builder.
        val sign = DataUtil.getSignText(Car300App.instance, params)
        params["sign"] = sign
        // Returns the builder unsent; the base class posts it and parses the reply.
        return HttpHelper.newRequest(this)
            .addParams(params)
            .addParams(ApiClient.commonParams())
            .url("video_car/list")
    }


}
