/*
 * Asks the server for the role list while no role is stored, and opens IdentitySelectionActivity
 * with it. fetchRoles checks the SP_HAS_IDENTITY preference and sends a GET to home/role_list.
 * showRoles then checks the reply's status and data array before Gson parses it. One shared
 * instance serves every caller.
 */
package com.ralrevel.toc.application.startup

import android.content.Context
import android.content.Intent
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.privetor.api.ApiClient
import com.privetor.data.Constant
import com.privetor.data.identity.IdentityInfo
import com.privetor.net.HttpHelper
import com.ralrevel.toc.module.identity_selection.IdentitySelectionActivity
import com.ralrevel.toc.util.PrefsUtil

/**
 * 用户身份：还没选过身份时拉取身份列表，并打开身份选择页
 */
class IdentityRoleHelper private constructor() {

    fun fetchRoles(context: Context) {
        val appContext = context.applicationContext
        // Once a role was submitted (IdentitySelectionActivity sets the flag) nothing is asked.
        if (PrefsUtil.getBoolean(appContext, Constant.SP_HAS_IDENTITY, false)) return
        HttpHelper.newRequest(this)
            .addParams(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
            .setUrl("home/role_list")
            .get(object : HttpHelper.ResultCallback<JsonObject>() {
                override fun onSuccess(result: JsonObject?) {
                    showRoles(appContext, result)
                }
            })
    }

    private fun showRoles(context: Context, result: JsonObject?) {
        val status = result?.get("status")
        val data = result?.get("data")
        // Nothing opens unless status is true and data is a JSON array. A missing or false status,
        // or object data, ends quietly.
        if (status == null || !status.asBoolean || data == null || !data.isJsonArray) return
        val roles: ArrayList<IdentityInfo.RoleListInfo>? = Gson().fromJson(
            data, object : TypeToken<ArrayList<IdentityInfo.RoleListInfo>>() {}.type
        )
        // An empty or unparsed list shows no page.
        if (roles.isNullOrEmpty()) return
        val intent = Intent(context, IdentitySelectionActivity::class.java)
        intent.putExtra("list", roles)
        // The context is the application context, which has no task of its own, so the new-task
        // flag is needed to start the page.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    companion object {
        @JvmField
        val instance = IdentityRoleHelper()
    }
}
