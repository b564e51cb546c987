/*
 * Sends a VIN check request to util/eval/check_vin with the app's common parameters. The result,
 * or the failure, goes to the caller's callback.
 */
package com.ralrevel.toc.module.myCar

import com.privetor.api.ApiClient
import com.privetor.net.HttpHelper
import com.google.gson.JsonObject

object VinChecker {

    fun checkVin(vin: String, resultCallback: HttpHelper.ResultCallback<JsonObject>) {
        HttpHelper.newRequest(this)
                .addParam("vin", vin)
                .addParams(ApiClient.buildParams(ApiClient.TYPE_APP))
                .setUrl("util/eval/check_vin")
                .execute(resultCallback)
    }
}
