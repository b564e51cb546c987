/*
 * Counts video-car events on the server: report sends the type code, dealer ID and UUID to
 * video_car/count along with the common parameters, and dealer ID and UUID default to empty
 * strings. The response is only logged, and failures are left to the base callback's onFailed.
 */
package com.ralrevel.toc.helper2

import android.util.Log
import com.privetor.api.ApiClient
import com.privetor.net.HttpHelper
import com.google.gson.JsonObject

object VideoCarStats {
    const val typeCode1 = "1"
    const val typeCode2 = "2"
    const val typeCode3 = "3"
    const val typeCode4 = "4"
    const val typeCode5 = "5"
    const val typeCode6 = "6"
    const val typeCode7 = "7"
    fun report(type: String, dealerId: String = "", uuid: String = "") {
        HttpHelper.newRequest(this)
                .param("type", type)
                .param("dealer_id", dealerId)
                .param("uuid", uuid)
                .params(ApiClient.commonParams())
                .buildUrl("video_car/count")
                .request(VideoCountCallback())
    }

    private class VideoCountCallback : HttpHelper.ResultCallback<JsonObject>() {
        override fun onSuccess(result: JsonObject?) {
            logSuccess(result)
        }


        fun logSuccess(jsonObject: JsonObject?) {
            Log.i("videoCarCount", "videoCarCount success")
        }
    }
}
