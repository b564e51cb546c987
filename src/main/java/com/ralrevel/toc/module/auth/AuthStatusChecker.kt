/*
 * Fetches the subscription authorization status for one id and reports it through callbacks.
 * subscribeAuthStatus sends the request with the common params plus the id, and AuthStatusCallback
 * routes the reply. An accepted reply gives success the integer status field. A rejected reply, or
 * a failed request, gives the optional failure callback a message.
 */
package com.ralrevel.toc.module.auth

import android.content.Context
import com.privetor.api.ApiClient
import com.privetor.data.JsonObjectInfo
import com.privetor.net.HttpHelper
import com.privetor.util.JsonUtils
import com.google.gson.JsonObject

object AuthStatusChecker {

    fun subscribeAuthStatus(
        context: Context,
        id: String?,
        success: (Int) -> Unit,
        failure: ((String?) -> Unit)? = null
    ) {
        HttpHelper.newRequest(context)
            .buildUrl("subscribe_authorized/status")
            .addParams(ApiClient.commonParams())
            .addParam("id", id)
            .execute(AuthStatusCallback(failure, success))
    }

    class AuthStatusCallback(
        private val failure: ((String?) -> Unit)?,
        private val success: (Int) -> Unit
    ) :
        HttpHelper.ResultCallback<JsonObjectInfo<JsonObject>>() {
        override fun onSuccess(result: JsonObjectInfo<JsonObject>?) {
            // A null result still reaches handleResult.
            handleResult(result)
        }

        fun handleResult(info: JsonObjectInfo<JsonObject>?) {
            if (HttpHelper.isSuccess(info)) {
                // The data object is turned into its string form and parsed again to pull out the
                // status integer.
                val status = JsonUtils.getInt(info!!.data.toString(), "status")
                success(status)
            } else {
                failure?.invoke(info?.msg)
            }
        }

        override fun onFailed(msg: String?) {
            failure?.invoke(msg)
        }
    }

}
