/*
 * Fetches top car rank counts from the "car/car_list_top_count" endpoint. The request carries both
 * the caller's map and the common parameters. The callback gets the response's data list on
 * success, or null when the response is not a success or the request fails.
 */
package com.ralrevel.toc.helper2

import com.privetor.api.ApiClient
import com.privetor.data.JsonArrayInfo
import com.privetor.data.car.CarRankCount
import com.privetor.net.HttpHelper

object CarRankLoader {
    @JvmStatic
    fun loadTopCarRank(map: Map<String, String>, callBack: (List<CarRankCount>?) -> Unit) {
        HttpHelper.newRequest(this)
                .params(map)
                .params(ApiClient.commonParams())
                .buildUrl("car/car_list_top_count")
                .execute(object : HttpHelper.ResultCallback<JsonArrayInfo<CarRankCount>>() {
                    override fun onSuccess(o: JsonArrayInfo<CarRankCount>?) {
                        handleResult(o)
                    }

                    fun handleResult(receive: JsonArrayInfo<CarRankCount>?) {
                        if (HttpHelper.isSuccess(receive)) {
                            // The non-null assertion runs only after isSuccess passes, but the
                            // data list itself can still be null.
                            callBack(receive!!.data)
                        } else {
                            callBack(null)
                        }
                    }

                    override fun onFailed(msg: String?) {
                        callBack(null)
                    }
                })
    }
}
