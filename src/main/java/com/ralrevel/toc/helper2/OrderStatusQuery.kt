/*
 * Asks the server for an order's status and returns it through a callback with three values,
 * showing a loading dialog while the request runs. The callback receives either three fields
 * parsed from the response data or three nulls. Nulls are passed on network failure, a null body,
 * a false status or empty data. The dialog is dismissed before each callback, so callers can show
 * their own UI in it.
 */
package com.ralrevel.toc.helper2

import android.content.Context
import com.privetor.api.ApiClient
import com.privetor.component.LoadingDialog
import com.privetor.data.BaseModel
import com.privetor.net.HttpHelper
import com.ralrevel.toc.util.getJsonString

object OrderStatusQuery {
    /**
     * 订单状态查询
     */
    @JvmStatic
    fun queryOrderStatus(
        context: Context,
        loadingDialog: LoadingDialog,
        type: String,
        orderId: String,
        callback: (status: String?, reportUrl: String?, reportStatus: String?) -> Unit
    ) {
        // The dialog is shown before the request is queued. Every completion path dismisses it
        // first.
        loadingDialog.setMessage("刷新中")
        loadingDialog.show()

        HttpHelper.newRequest(context)
            .param("business_type", type)
            .param("order_id", orderId)
            .params(
                ApiClient.buildParams(
                    ApiClient.TYPE_DEFAULT
                )
            )
            .post()
            .url("api/inception/order_authorized/order_status")
            .enqueue(object : HttpHelper.ResultCallback<com.google.gson.JsonObject>() {
                override fun onSuccess(o: com.google.gson.JsonObject?) {
                    handleResponse(o)
                }

                // The failure path behaves like a null response: the dialog is dismissed and three
                // nulls are passed.
                override fun onFailed(msg: String?) {
                    super.onFailed(msg)
                    loadingDialog.dismiss()
                    callback.invoke(null, null, null)
                }

                private fun handleResponse(json: com.google.gson.JsonObject?) {
                    loadingDialog.dismiss()
                    if (json == null) {
                        callback.invoke(null, null, null)
                        return
                    }
                    val baseModel = BaseModel(json!!.toString())
                    val data = baseModel.data
                    // Both the success flag and non-empty data are needed. The third callback
                    // value, reportStatus, comes from the requery_status key, not a report_status
                    // key.
                    if (baseModel.status && !data.isNullOrEmpty()) {
                        callback.invoke(
                            getJsonString(data, "status"),
                            getJsonString(data, "report_url"),
                            getJsonString(data, "requery_status")
                        )
                    } else {
                        callback.invoke(null, null, null)
                    }
                }
            })
    }
}
