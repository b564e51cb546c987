/*
 * Requests post categories from "topic/categorys" and reduces every outcome to either a non-empty
 * list or null. loadCategories builds the request with a fixed module_type, the caller's
 * is_video_sell value and the app-type parameters. PostCategoryCallback then maps the response or
 * failure to the callback.
 */
package com.ralrevel.toc.helper2

import com.privetor.api.ApiClient
import com.privetor.data.JsonArrayInfo
import com.privetor.data.post.PostGetCategorysInfo
import com.privetor.net.HttpHelper

object PostCategoryLoader {

    /**
     * type defaults to "0" and is sent unchanged as is_video_sell.
     */
    fun loadCategories(type: String = "0", callBack: (List<PostGetCategorysInfo>?) -> Unit) {
        HttpHelper.newRequest(PostCategoryLoader)
                .param("module_type", "1")
                .param("is_video_sell", type)
                .params(ApiClient.buildParams(ApiClient.TYPE_APP))
                .buildUrl("topic/categorys")
                .execute(PostCategoryCallback(callBack))
    }

    class PostCategoryCallback(private val callBack: (List<PostGetCategorysInfo>?) -> Unit) : HttpHelper.ResultCallback<JsonArrayInfo<PostGetCategorysInfo>>() {
        override fun onSuccess(o: JsonArrayInfo<PostGetCategorysInfo>?) {
            handleCategoryResult(o)
        }

        fun handleCategoryResult(receive: JsonArrayInfo<PostGetCategorysInfo>?) {
            if (HttpHelper.isSuccess(receive)) {
                val list = receive!!.data
                // Null data and an empty list both become null, so any non-null list a caller
                // receives has at least one item.
                if (list == null) {
                    callBack(null)
                    return
                }
                if (list.isNotEmpty()) {
                    callBack(list)
                } else {
                    callBack(null)
                }
            } else {
                callBack(null)
            }
        }

        override fun onFailed(msg: String?) {
            callBack(null)
        }
    }
}
