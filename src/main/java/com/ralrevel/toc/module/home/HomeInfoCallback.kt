/*
 * Wraps a home-info result callback. Successful responses are cached unless isApp_check is set,
 * then passed on. Failures are dropped when earlier info is present.
 */
package com.ralrevel.toc.module.home

import com.privetor.data.HomeInfo
import com.privetor.data.JsonObjectInfo
import com.privetor.net.HttpHelper
import com.ralrevel.toc.helper.HomeInfoCache

class HomeInfoCallback(private val callback: HttpHelper.ResultCallback<JsonObjectInfo<HomeInfo>>, private val info: HomeInfo?) : HttpHelper.ResultCallback<JsonObjectInfo<HomeInfo>>() {
    override fun onSuccess(obj: JsonObjectInfo<HomeInfo>?) = handleInfo(obj)

    private fun handleInfo(info: JsonObjectInfo<HomeInfo>?) {
        // Unsuccessful responses go through this class's onFailed, so the same suppression applies
        // to them.
        if (!HttpHelper.isSuccess(info)) {
            onFailed(info?.msg)
            return
        }
        // Responses with isApp_check set are still forwarded but are never cached.
        if (!info!!.data.isApp_check) {
            HomeInfoCache.save(info.data)
        }
        callback.onSuccess(info)
    }

    // Failures are only reported when no home info is available yet.
    override fun onFailed(s: String?) {
        if (info == null) {
            callback.onFailed(s)
        }
    }
}
