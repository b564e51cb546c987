/*
 * Handles a successful HTTP result by logging the returned JSON object, which may be null.
 */
package com.ralrevel.toc.module.vin

import android.util.Log
import com.privetor.net.HttpHelper
import com.google.gson.JsonObject

class VinRecordCallback : HttpHelper.ResultCallback<JsonObject?>() {
    override fun onSuccess(t: JsonObject?) {
        Log.i("VIN record", "onSuccess: $t")
    }
}
