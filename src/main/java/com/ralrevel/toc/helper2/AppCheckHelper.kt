/*
 * Holds a process-wide app-check flag and refreshes it from the common/is_app_check endpoint.
 * fetchAppCheck sends the common params and passes the JSON reply to AppCheckCallback. The
 * callback overwrites the flag only when the response is non-null, its status is true and its data
 * is non-empty. A null body, a false status, empty data or a failed request all report the
 * previous value unchanged.
 */
package com.ralrevel.toc.helper2

import com.privetor.data.BaseModel
import com.privetor.api.ApiClient
import com.privetor.net.HttpHelper
import com.ralrevel.toc.util.getJsonBoolean

object AppCheckHelper {

    /**
     * Starts as true, so callers see a pass until a fetch succeeds with app_check false.
     */
    private var appCheckPassed = true

    fun setAppCheckPassed(value: Boolean) {
        appCheckPassed = value
    }

    fun getAppCheckPassed(): Boolean = appCheckPassed

    val isAppCheckPassed: Boolean
        get() = appCheckPassed

    fun fetchAppCheck(onComplete: ((Boolean) -> Unit)? = null) {
        HttpHelper.newRequest(this).params(ApiClient.commonParams())
            .url("common/is_app_check")
            .execute(AppCheckCallback(onComplete))
    }

    internal class AppCheckCallback(
        private val onComplete: ((Boolean) -> Unit)?
    ) : HttpHelper.ResultCallback<com.google.gson.JsonObject>() {

        override fun onSuccess(value: com.google.gson.JsonObject?) {
            handleResponse(value)
        }

        fun handleResponse(response: com.google.gson.JsonObject?) {
            if (response == null) {
                onComplete?.invoke(appCheckPassed)
                return
            }
            val result = BaseModel(response.toString())
            if (result.status && !result.data.isNullOrEmpty()) {
                appCheckPassed = getJsonBoolean(result.data, "app_check")
                onComplete?.invoke(appCheckPassed)
            } else {
                onComplete?.invoke(appCheckPassed)
            }
        }

        override fun onFailed(msg: String?) {
            super.onFailed(msg)
            onComplete?.invoke(appCheckPassed)
        }
    }
}
