/*
 * Fetches business info for one business type and uses it to show or hide a single TextView
 * holding the raise-price message. bindBusinessInfo sends business_type plus the common API params
 * to "business/info", and the anonymous callback decides what the view shows. The view is shown
 * only when the response has a true status, non-empty data and a non-empty raise_price_msg. Every
 * other outcome, including a request failure, hides it. Passing a null TextView turns every view
 * update into a no-op.
 */
package com.ralrevel.toc.helper2

import android.widget.TextView
import com.privetor.api.ApiClient
import com.privetor.data.BaseModel
import com.privetor.net.HttpHelper
import com.ralrevel.toc.util.getJsonString
import com.ralrevel.toc.util.hide
import com.ralrevel.toc.util.show
import com.google.gson.JsonObject

object BusinessInfoHelper {
    @JvmStatic
    fun bindBusinessInfo(businessType: String, tvRaiseNo: TextView?) {
        HttpHelper.newRequest(this)
                .addParam("business_type", businessType)
                .addParams(ApiClient.commonParams())
                .setUrl("business/info")
                .execute(object : HttpHelper.ResultCallback<JsonObject>() {
                    override fun onSuccess(result: JsonObject?) {
                        handleResponse(result)
                    }

                    // Each early exit hides the view, so a message from an earlier bind does not
                    // stay visible after a later response that has no message.
                    fun handleResponse(json: JsonObject?) {
                        if (json == null) {
                            tvRaiseNo?.hide()
                            return
                        }

                        val model = BaseModel(json.toString())
                        val data = model.data
                        if (!model.status || data.isNullOrEmpty()) {
                            tvRaiseNo?.hide()
                            return
                        }

                        val msg = data.getJsonString("raise_price_msg")

                        if (msg.isNullOrEmpty()) {
                            tvRaiseNo?.hide()
                        } else {
                            tvRaiseNo?.show()
                            // The view is made visible before its text is set, and only when msg
                            // has at least one character.
                            tvRaiseNo?.text = msg
                        }
                    }

                    // The base failure handling runs first, then the view is hidden, just as for
                    // an unusable success response.
                    override fun onFailed(msg: String?) {
                        super.onFailed(msg)
                        tvRaiseNo?.hide()
                    }
                })
    }
}
