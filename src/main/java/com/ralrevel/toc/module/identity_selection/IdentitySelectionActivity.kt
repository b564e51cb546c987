/*
 * Shows the role list passed in the launching intent and submits the chosen role, or "0" for skip,
 * to the server. Each row tap and the skip button log a tracking event and then call submitRole.
 * submitRole shows the loading dialog, posts the type, and finishes the activity whether the
 * request succeeds or fails; only success stores the hasIdentity preference.
 */
package com.ralrevel.toc.module.identity_selection

import androidx.recyclerview.widget.LinearLayoutManager
import com.privetor.activity.NewBaseActivity
import com.privetor.activity.R
import com.privetor.adapter.baseAdapter.RBAdapter
import com.privetor.adapter.holder.ItemConverter
import com.privetor.adapter.holder.ViewHolderHelper
import com.privetor.api.ApiClient
import com.privetor.component.LoadingDialog
import com.privetor.data.identity.IdentityInfo
import com.privetor.net.HttpHelper
import com.ralrevel.toc.tracking.Tracker
import com.ralrevel.toc.util.PrefsUtil
import com.google.gson.JsonObject
import kotlinx.android.synthetic.main.activity_identity_selection.*
import org.jetbrains.anko.sdk25.coroutines.onClick

class IdentitySelectionActivity : NewBaseActivity() {
    override fun getLayoutResId()= R.layout.activity_identity_selection
    override fun onContentReady() {
        // The dialog must exist before any tap, since submitRole uses it with no null check.
        loadingDialog = LoadingDialog(this)
        // The intent must carry a serializable "list" extra of roles; without it this cast fails
        // before the list is built.
        val roleList = intent.getSerializableExtra("list") as ArrayList<IdentityInfo.RoleListInfo>

        rv_list.layoutManager = LinearLayoutManager(this)
        rv_list.adapter = RBAdapter<IdentityInfo.RoleListInfo>(this)
                .setLayoutId(R.layout.item_identity_select)
                .setItems(roleList)
                .setConverter(object : ItemConverter<IdentityInfo.RoleListInfo> {
                    override fun convert(holder: ViewHolderHelper?, item: IdentityInfo.RoleListInfo?) {
                        itemConvert(holder, item)
                    }
                })
        tv_jump.onClick {
            Tracker().putParam("身份类型", "跳过").onEvent("用户身份类型选择")
            // Skipping submits type "0", which also sets hasIdentity once the server accepts it.
            submitRole("0")
        }
    }

    /**
     * Binds one row: the role name as its text, and a click that submits that role's type.
     */
    private fun itemConvert(holder: ViewHolderHelper?, item: IdentityInfo.RoleListInfo?) {
        holder?.setText(R.id.txt_value, item?.name)
        holder?.view?.onClick {
            Tracker().putParam("身份类型", item?.name).onEvent("用户身份类型选择")
            submitRole(item?.type)
        }
    }

    fun submitRole(type: String?) {
        loadingDialog.setMessage("提交中")
        loadingDialog.show()
        HttpHelper.newRequest(this)
                .addParam("type", type)
                .setParams(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
                .setUrl("home/submit_role")
                .execute(object : HttpHelper.ResultCallback<JsonObject>() {
                    override fun onSuccess(result: JsonObject?) {
                        loadingDialog.dismiss()
                        PrefsUtil.putBoolean(this@IdentitySelectionActivity, "hasIdentity", true)
                        finish()
                    }

                    // A failed submit still closes the screen but leaves hasIdentity unset.
                    override fun onFailed(msg: String?) {
                        loadingDialog.dismiss()
                        finish()
                    }
                })
    }
}
