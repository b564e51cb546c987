/*
 * Opens the subscription car list for a subscription message, but only after AuthStatusChecker
 * reports the subscription is still active. buildBundle turns the condition_field JSON into a
 * serializable subscribeInfo and records sub_id. onAction refuses when sub_id is missing, which
 * also covers a JSON parse failure, since the catch leaves only the base entries.
 */
package com.ralrevel.toc.module.message.action

import android.content.Context
import android.os.Bundle
import com.privetor.activity.SubscriptionCarListActivity
import com.privetor.data.DataUtil
import com.privetor.data.message.MessageType
import com.ralrevel.toc.module.auth.AuthStatusChecker
import com.ralrevel.toc.util.StringUtils
import com.ralrevel.toc.util.ToastUtil
import com.ralrevel.toc.util.getJsonString
import org.json.JSONException
import org.json.JSONObject

class SubscriptionAction : ActivityMessageAction(SubscriptionCarListActivity::class.java) {

    override fun buildBundle(json: String, type: MessageType?): Bundle {
        val bundle = super.buildBundle(json, type)

        //condition_field 转成 subscribeInfo
        try {
            val jsonObject = JSONObject(getJsonString(json, "condition_field"))
            val subscribeInfo = DataUtil.getSubscribeInfoFromJson(jsonObject)
            val subId = jsonObject.optString("sub_id")
            // When the parsed info has no id, the sub_id from the same object fills it.
            if (StringUtils.isEmpty(subscribeInfo.id)) {
                subscribeInfo.id = subId
            }

            bundle.putSerializable("subscribeInfo", subscribeInfo)
            bundle.putString("sub_id", subId)

        } catch (e: JSONException) {

        }
        return bundle
    }

    /**
     * super.onAction, which tracks and launches, runs only inside the success callback. A status
     * of -1 shows a cancelled toast and skips both, and the failure callback shows the returned
     * message.
     */
    override fun onAction(context: Context) {
        val subId = extras?.getString("sub_id")
        if (StringUtils.isEmpty(subId)) {
            ToastUtil.showToast(context, "该订阅不存在")
            return
        }

        AuthStatusChecker.subscribeAuthStatus(context, subId, { todo: Int ->
            if (todo == -1) {
                ToastUtil.showToast(context, "该订阅已取消")
            } else {
                super.onAction(context)
            }
        }, { t: String? ->
            ToastUtil.showToast(context, t)
        })
    }
}
