/*
 * Sends one asynchronous submit request built from a BaseAssessInfo plus the dealer id and type,
 * with the common app parameters from ApiClient appended. The caller gets no result back, and the
 * response is only written to the log.
 */
package com.ralrevel.toc.helper2

import android.util.Log
import com.privetor.api.ApiClient
import com.privetor.data.BaseAssessInfo
import com.privetor.net.HttpHelper

/**
 * 评估信息提交工具类
 *
 * 职责：
 * 1. 提交评估信息到服务器
 * 2. 记录提交日志
 */
object AssessInfoSubmitter {

    /**
     * 提交评估信息
     */
    fun submitAssessInfo(
        baseAssessInfo: BaseAssessInfo,
        type: String,
        dealerId: String
    ) {
        HttpHelper.newRequest(this)
            .param("model", baseAssessInfo.model)
            .param("city", baseAssessInfo.city)
            .param("dealer_id", dealerId)
            .param("type", type)
            .param("register_date", baseAssessInfo.regDate)
            .param("mile_age", baseAssessInfo.mile)
            .param("brand_id", baseAssessInfo.brand)
            .param("series_id", baseAssessInfo.series)
            .params(ApiClient.buildParams(ApiClient.TYPE_APP))
            .buildUrl("util/Sale_shop/online_4s_shop_request_submit")
            .enqueue(object : HttpHelper.ResultCallback<com.google.gson.JsonObject>() {
                // Only success is overridden, so failures go to the base ResultCallback's
                // handling. A null body is logged as the text null.
                override fun onSuccess(data: com.google.gson.JsonObject?) {
                    Log.i("submitAssessInfo", data.toString())
                }
            })
    }

}
