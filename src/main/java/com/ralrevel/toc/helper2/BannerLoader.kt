/*
 * Requests banner data from the "common/banners" endpoint with the caller's query parameters plus
 * common headers, and reports the outcome through callbacks. The success callback receives the
 * parsed BannerInfo, while failure, when given, runs on a network failure, an unsuccessful
 * response or a response without data.
 */
package com.ralrevel.toc.helper2

import android.content.Context
import com.privetor.api.ApiClient
import com.privetor.data.Data
import com.privetor.data.DataLoader
import com.privetor.data.JsonObjectInfo
import com.privetor.data.banner.BannerInfo
import com.privetor.net.HttpHelper

object BannerLoader {
    @JvmStatic
    @JvmOverloads
    fun loadBanners(
        context: Context?,
        params: HashMap<String, String>,
        success: (BannerInfo) -> Unit,
        failure: (() -> Unit)? = null,
    ) {
        // Fills in the city ID from the loader's initial city only when the key is absent; this
        // writes into the caller's map, so the key stays there afterwards.
        if (!params.containsKey("city")) {
            params["city"] = Data.getCityID(DataLoader.getInstance(context).initCity).toString()
        }
        HttpHelper.newRequest(this)
            .url("common/banners")
            .params(params)
            .headers(ApiClient.commonParams())
            .enqueue(object : HttpHelper.ResultCallback<JsonObjectInfo<BannerInfo>>() {
                override fun onSuccess(o: JsonObjectInfo<BannerInfo>?) {
                    onBannerResult(o)
                }

                private fun onBannerResult(info: JsonObjectInfo<BannerInfo>?) {
                    // A failed status and a missing data object both end in failure, so success is
                    // only ever handed a non-null BannerInfo.
                    if (!HttpHelper.isSuccess(info)) {
                        failure?.invoke()
                        return
                    }

                    val banner = info!!.data
                    if (banner == null) {
                        failure?.invoke()
                        return
                    }
                    success(banner)
                }

                override fun onFailed(msg: String?) {
                    super.onFailed(msg)
                    failure?.invoke()
                }
            })
    }
}
