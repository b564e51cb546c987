/*
 * Links the signed-in user to Umeng push: the server's list of groups becomes push tags, and the
 * common id becomes a push alias. syncPushGroups asks the open API for the groups of the current
 * user id, and GroupsCallback parses the "groups" JSON string into strings and adds all of them as
 * tags in one call. addPushAlias and removePushAlias register or delete the common id under alias
 * type "DEFAULT". Each entry point returns early when its id is blank or empty. Results from tag
 * and alias calls are only logged, never retried or passed back.
 */
package com.ralrevel.toc.helper2

import android.content.Context
import android.util.Log
import com.privetor.data.BaseModel
import com.privetor.data.DataLoader
import com.privetor.net.HttpHelper
import com.privetor.util.CommonUtils
import com.privetor.util.JsonUtils
import com.ralrevel.toc.util.getJsonString
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.umeng.message.PushAgent
import com.umeng.message.UTrack
import com.umeng.message.common.inter.ITagManager
import com.umeng.message.tag.TagManager

object PushHelper {
    fun syncPushGroups(context: Context) {
        val userId = UserInfoHelper.getUserId()

        // Without a user id there are no groups to ask for, so no request is sent.
        if (CommonUtils.isBlank(userId))
            return

        HttpHelper.newRequest(this).addParam("name_key", "che300_c2c")
                .addParam("user_id", userId)
                .addParam("is_register", "1")
                .setUrl(DataLoader.getOpenURL() + "api/push/get_groups")
                .execute(GroupsCallback(context))
    }

    /**
     * The context is kept so that PushAgent can be reached when the response arrives later.
     */
    class GroupsCallback(private val context: Context) : HttpHelper.ResultCallback<JsonObject>() {
        override fun onSuccess(result: JsonObject?) {
            parseGroups(result)
        }

        /**
         * Any missing piece (a null body, a false status, null data, no "groups" value or an
         * unparsable list) ends silently and leaves the tags unchanged. For example, a groups
         * value of ["a","b"] leads to addTags with the tags "a" and "b".
         */
        fun parseGroups(json: JsonObject?) {
            if (json == null)
                return

            val model = BaseModel(json.toString())
            if (!model.status)
                return

            val data = model.data
            if (data == null)
                return

            val groups = data.getJsonString("groups")
            if (groups == null)
                return

            val arrayList = JsonUtils.fromJsonList<String>(groups, object : TypeToken<ArrayList<String>>() {

            })

            if (arrayList == null)
                return

            val tags = arrayList.toTypedArray()
            val pushAgent = PushAgent.getInstance(context)
            // The spread operator passes the list items as the separate vararg tags that addTags
            // expects.
            pushAgent.tagManager.addTags(AddTagsCallback, *tags)
        }

        object AddTagsCallback : TagManager.TCallBack {
            override fun onMessage(isSuccess: Boolean, result: ITagManager.Result?) {
                Log.d("umeng", "getTagManager add$isSuccess")
            }

        }
    }

    @JvmStatic
    fun addPushAlias(context: Context) {
        val commonId = UserInfoHelper.getCommonId()
        if (commonId.isEmpty())
            return

        // The alias type "DEFAULT" has to match the one used in removePushAlias, or the deletion
        // there would not target this alias.
        PushAgent.getInstance(context).addAlias(commonId, "DEFAULT", AddAliasCallback)
    }

    fun removePushAlias(context: Context) {
        val commonId = UserInfoHelper.getCommonId()
        if (commonId.isEmpty())
            return

        PushAgent.getInstance(context).deleteAlias(commonId, "DEFAULT", RemoveAliasCallback)
    }

    object AddAliasCallback : UTrack.ICallBack {
        override fun onMessage(isSuc: Boolean, msg: String?) {
            Log.d("umeng", "addAlias " + isSuc + " " + msg)
        }
    }

    object RemoveAliasCallback : UTrack.ICallBack {
        override fun onMessage(isSuc: Boolean, msg: String?) {
            Log.d("umeng", "removeAlias " + isSuc + " " + msg)
        }

    }
}
