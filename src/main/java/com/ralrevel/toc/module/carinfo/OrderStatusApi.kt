/*
 * Asks the server for an order's status by order_id and hands back the report_url from the
 * response. OrderStatusCallback turns each HTTP outcome into one call. That call is success with a
 * non-empty URL, or the optional failure for a null body, a false status, a missing URL or a
 * failed request.
 */
package com.ralrevel.toc.module.carinfo

import com.privetor.api.ApiClient
import com.privetor.data.BaseModel
import com.privetor.net.HttpHelper
import com.privetor.util.JsonUtils
import com.google.gson.JsonObject

/**
 * 订单状态查询API.
 */
object OrderStatusApi {
    fun queryOrderStatus(
        orderId: String,
        success: (String) -> Unit,
        failure: (() -> Unit)? = null,
    ) {
        // order_id is added first, and the common default params follow it.
        HttpHelper.newRequest(this)
            .addParam("order_id", orderId)
            .addParams(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
            .path("car_info/order_status")
            .request(OrderStatusCallback(failure, success))
    }

    private class OrderStatusCallback(
        private val failure: (() -> Unit)?,
        private val success: (String) -> Unit,
    ) : HttpHelper.ResultCallback<JsonObject>() {
        override fun onSuccess(obj: JsonObject?) {
            handleResponse(obj)
        }

        /**
         * The checks run in order and stop at the first miss. For example, a body with status true
         * but no report_url in data ends in failure, never in success.
         */
        private fun handleResponse(obj: JsonObject?) {
            if (obj == null) {
                failure?.invoke()
                return
            }
            val baseModel = BaseModel(obj.toString())
            if (!baseModel.status) {
                failure?.invoke()
                return
            }
            val reportUrl = JsonUtils.getString2(baseModel.data, "report_url")
            // isNullOrEmpty covers both a null result and an empty value.
            if (reportUrl.isNullOrEmpty()) {
                failure?.invoke()
                return
            }
            success(reportUrl)
        }

        override fun onFailed(msg: String?) {
            failure?.invoke()
        }
    }
}
