/*
 * Requests the message category list from the server and reports the result through callbacks on
 * the main thread. The request runs on the IO scheduler. A response whose status is false reports
 * the server message through `onError` and never reaches parsing. Any exception reports a fixed
 * network-error text instead.
 */
package com.ralrevel.toc.module.message

import com.privetor.api.ApiClient
import com.privetor.data.BaseModel
import com.privetor.data.message.MsgCategory
import com.privetor.util.JsonUtils
import java.util.HashMap

object MsgCategoryLoader {

    fun loadCategories(
        onSuccess: (MsgCategory?) -> Unit,
        onError: (String) -> Unit
    ) {
        val hashMap = HashMap<String, String>().apply {
            // A fixed version value is sent with every request.
            put("version", "337")
        }

        ApiClient.postAdJson(false, ApiClient.TYPE_USER, "api/push/get_msg_category", hashMap)
            .subscribeOn(rx.schedulers.Schedulers.io())
            .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
            .map { BaseModel(it.toString()) }
            .filter { model ->
                if (!model.status) {
                    // `onError` gets the server's message, and the filter drops the item, so
                    // `onSuccess` is not called.
                    onError(model.msg)
                }
                model.status
            }
            .map { JsonUtils.fromJson(it.data, MsgCategory::class.java) }
            .subscribe({ onSuccess(it) }, { e ->
                e.printStackTrace()
                // A network or parse failure anywhere in the chain ends here with a fixed,
                // user-facing Chinese network-error message.
                onError("网络开小差了，请检查网络！")
            })
    }
}
