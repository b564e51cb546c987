/*
 * Requests payment info for a business type and order from the pay_info endpoint and hands two
 * strings back through a callback. The request carries the caller's type and order id plus the
 * shared default parameters. Each path through the result handlers invokes the callback once, with
 * nulls for both values whenever no usable data arrives.
 */
package com.ralrevel.toc.module.pay

import android.content.Context
import com.privetor.api.ApiClient
import com.privetor.data.BaseModel
import com.privetor.net.HttpHelper
import com.ralrevel.toc.util.getJsonString
import com.google.gson.JsonObject

object PayInfoFetcher {
    @JvmStatic
    fun fetchPayInfo(context: Context, type: String, orderId: String?, callback: (desc: String?, price: String?) -> Unit) {

        HttpHelper.newRequest(context)
                .addParam("business_type", type)
                .addParam("order_id", orderId)
                .addParams(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
                .setUrl("util/User_authorized/pay_info")
                .execute(object : HttpHelper.ResultCallback<JsonObject>() {
                    override fun onSuccess(ret: JsonObject?) = handleResult(ret)

                    // desc receives bottom_tip and price receives price_desc, in that order; both
                    // are null when the response is null, the status is false, or data is null or
                    // empty.
                    fun handleResult(ret: JsonObject?) {
                        if (ret == null) {
                            callback.invoke(null, null)
                        } else {
                            val model = BaseModel(ret.toString())
                            val resp = model.data
                            if (model.status && !resp.isNullOrEmpty()) {
                                callback.invoke(resp.getJsonString("bottom_tip"), resp.getJsonString("price_desc"))
                            } else {
                                callback.invoke(null, null)
                            }
                        }
                    }

                    override fun onFailed(msg: String?) {
                        // The base callback handles the failure message first, then nulls are
                        // reported so the caller still hears back.
                        super.onFailed(msg)
                        callback.invoke(null, null)
                    }
                })
    }
}
