/*
 * Fetches the report URL of one order from accident/order_status. fetchReportUrl sends order_id
 * with the default shared parameters and hands the reply to a ReportCallback. That callback sends
 * transport errors and unusable replies to the optional failure lambda, and passes only a
 * non-empty report_url to success.
 */
package com.ralrevel.toc.module.accident_vehicle

import com.privetor.api.ApiClient
import com.privetor.data.BaseModel
import com.privetor.net.HttpHelper
import com.privetor.util.JsonUtils
import com.google.gson.JsonObject

/**
 * 查询 order_status 接口的报告 URL。
 */
object AccidentReportFetcher {

    /**
     * 查询报告 URL。
     * @param orderId 订单号
     * @param success 拿到 report_url 的回调
     * @param failure 请求失败、无 status 或 data 无 report_url 时的回调，可为 null
     */
    fun fetchReportUrl(orderId: String, success: (String) -> Unit, failure: (() -> Unit)? = null) {
        HttpHelper.newRequest(this)
            .param("order_id", orderId)
            .params(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
            .url("accident/order_status")
            .request(ReportCallback(failure, success))
    }

    /**
     * fail may be null, in which case every failure path just ends without notice.
     */
    class ReportCallback internal constructor(private val fail: (() -> Unit)?, private val ok: (String) -> Unit) :
        HttpHelper.ResultCallback<JsonObject>() {

        override fun onSuccess(json: JsonObject?) {
            handleResponse(json)
        }

        override fun onFailed(msg: String?) {
            fail?.invoke()
        }

        fun handleResponse(json: JsonObject?) {
            val resp = json?.let { BaseModel(it.toString()) }
            // A null body leaves resp null, so status is false and the failure path runs.
            val status = resp?.status == true
            if (!status) {
                fail?.invoke()
                return
            }
            val reportUrl = JsonUtils.getString2(resp?.data, "report_url")
            if (reportUrl.isNullOrEmpty()) {
                fail?.invoke()
            } else {
                ok(reportUrl)
            }
        }
    }
}
