/*
 * Fetches the districts of a city from the server and reports them through two callbacks. success
 * receives the response's list when HttpHelper judges the response successful. error receives the
 * response message, or the failure message when the request itself fails.
 */
package com.ralrevel.toc.helper2

import com.privetor.api.ApiClient
import com.privetor.data.JsonObjectInfo
import com.privetor.net.HttpHelper
import com.ralrevel.toc.data.sellcar.DistrictInfo
import com.ralrevel.toc.data.sellcar.DistrictList

object DistrictRepository {
    @JvmStatic
    fun fetchDistricts(cityId: String, success: (List<DistrictInfo>?) -> Unit, error: (String?) -> Unit) {
        HttpHelper.newRequest(this)
                .param("city", cityId)
                .params(ApiClient.commonParams())
                .buildUrl("util/city/district_list")
                .execute(object : HttpHelper.ResultCallback<JsonObjectInfo<DistrictList>>() {
                    override fun onSuccess(o: JsonObjectInfo<DistrictList>?) {
                        val info = o
                        if (HttpHelper.isSuccess(info)) {
                            success(info!!.data.list)
                        } else {
                            // info may be null here, in which case error receives null.
                            error(info?.msg)
                        }
                    }

                    override fun onFailed(msg: String?) {
                        error(msg)
                    }
                })
    }
}
