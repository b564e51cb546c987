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
            // The category API gets this fixed version value on every request.
            put("version", "337")
        }

        ApiClient.postAdJson(false, ApiClient.TYPE_USER, "api/push/get_msg_category", hashMap)
            .d(c.i.c_2.e())
            .a(c.a.b.a_2.a())
            .t { BaseModel(it.toString()) }
            .l { model ->
                if (!model.status) {
                    // A false status reports the server message through onError. The status is
                    // what this step yields.
                    onError(model.msg)
                }
                model.status
            }
            .t { JsonUtils.fromJson(it.data, MsgCategory::class.java) as MsgCategory? }
            .b({ onSuccess(it) }, { e ->
                e.printStackTrace()
                // Transport and parse errors show a fixed message, not the exception text.
                onError("网络开小差了，请检查网络！")
            })
    }
}
