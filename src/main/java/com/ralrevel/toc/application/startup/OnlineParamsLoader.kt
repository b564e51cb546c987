/*
 * Fetches online parameters from the open platform's api/app/online_params and hands them to
 * DataLoader. The whole info goes first, then the consumer hotline and the ensure-sale number when
 * they are not empty. loadOnlineParams starts a request through the single instance, and the
 * loading flag turns away further calls until a reply or failure arrives. onlineLoaded turns true
 * only after a reply with object data has been applied.
 */
package com.ralrevel.toc.application.startup

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.privetor.data.DataLoader
import com.privetor.data.OnlineInfo
import com.privetor.net.HttpHelper

/**
 * 在线参数：启动时从开放平台拉取一次，结果交给 DataLoader
 */
class OnlineParamsLoader private constructor() {

    @Volatile
    private var onlineLoaded = false

    @Volatile
    private var loading = false

    /**
     * Tells callers whether server parameters have reached DataLoader yet.
     */
    fun isOnlineLoaded(): Boolean = onlineLoaded

    private fun load() {
        // Only one request at a time; a failed load leaves onlineLoaded false so the next
        // DataLoader.getOnlineInfo call tries again.
        if (loading) return
        loading = true
        HttpHelper.newRequest(this)
            .setUrl(DataLoader.getOpenURL() + "api/app/online_params")
            .get(object : HttpHelper.ResultCallback<JsonObject>() {
                override fun onSuccess(result: JsonObject?) {
                    // Cleared before handling, so an unusable reply still allows the next load.
                    loading = false
                    handleOnlineParams(result)
                }

                override fun onFailed(msg: String?) {
                    loading = false
                }
            })
    }

    private fun handleOnlineParams(result: JsonObject?) {
        val data = result?.get("data")
        // A reply without object data applies nothing and leaves onlineLoaded false.
        if (data == null || !data.isJsonObject) return
        val info = Gson().fromJson(data, OnlineInfo::class.java) ?: return
        DataLoader.setOnlineInfo(info)
        // 更新 消费者热线 电话
        if (!info.consumerHotline.isNullOrEmpty()) {
            DataLoader.setTel(info.consumerHotline)
        }
        // 更新 保卖 电话
        if (!info.ensure_sale_tel.isNullOrEmpty()) {
            DataLoader.setEnsureTel(info.ensure_sale_tel)
        }
        onlineLoaded = true
    }

    companion object {
        @JvmField
        val instance = OnlineParamsLoader()

        @JvmStatic
        fun loadOnlineParams() {
            instance.load()
        }
    }
}
