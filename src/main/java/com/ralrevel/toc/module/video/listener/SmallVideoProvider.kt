/*
 * Provides a single shared video list for the topic list endpoint. Each request sends the current
 * page, the columnId set on the base class, module_type 1 and is_ad 2.
 */
package com.ralrevel.toc.module.video.listener

import com.privetor.api.ApiClient
import com.privetor.net.HttpHelper
import kotlin.LazyThreadSafetyMode

/**
 * 视频列表数据加载
 */
class SmallVideoProvider private constructor(): VideoListProvider() {

    companion object {
        /**
         * SYNCHRONIZED creates exactly one instance even when the first access comes from several
         * threads.
         */
        private val instanceLazy: Lazy<SmallVideoProvider> = lazy(LazyThreadSafetyMode.SYNCHRONIZED){ SmallVideoProvider() }

        val instance:SmallVideoProvider
            get() {
                return instanceLazy.value
            }
    }

    /**
     * columnId is sent as-is, so it is an empty string until a caller assigns it.
     */
    override fun buildRequest(): HttpHelper.RequestBuilder {
        return HttpHelper.newRequest(this)
            .addParam("page", page.toString())
            .addParams(ApiClient.buildParams(ApiClient.TYPE_APP))
            .addParam("column_id", columnId)
            .addParam("module_type", "1")
            .addParam("is_ad", "2")
            .url("topic/list")
    }


}
