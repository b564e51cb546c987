/*
 * Fetches the current user's info, then opens the edit page in the request callback, with the data
 * when the response succeeds and without it otherwise.
 */
package com.ralrevel.toc.nav

import android.content.Context
import android.os.Bundle
import com.privetor.activity.BaseActivity
import com.privetor.api.ApiClient
import com.privetor.data.JsonObjectInfo
import com.privetor.data.UserInfo
import com.privetor.net.HttpHelper
import com.ralrevel.toc.module.mine.EditUserInfoActivity
import org.jetbrains.anko.startActivity

class EditUserInfoRoute : BaseRoute("编辑用户信息页") {

    override fun handle(context: Context, args: Bundle): Boolean {
        // The context may not be a BaseActivity, in which case the progress and empty-view calls
        // are skipped.
        val activity = context as? BaseActivity
        activity?.hideEmptyView()
        HttpHelper.newRequest(context)
                .url("util/user_authorized/user_info")
                .params(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
                .callback(UserInfoCallback(activity, context))
        // Returns false even though navigation will follow asynchronously from the callback.
        return false
    }

    /**
     * Holds the activity and context so that either outcome of the request can clear progress and
     * open the edit page.
     */
    class UserInfoCallback(val activity: BaseActivity?, val context: Context) : HttpHelper.ResultCallback<JsonObjectInfo<UserInfo>>() {
        override fun onSuccess(o: JsonObjectInfo<UserInfo>?) {
            navigateByUserInfo(o)
        }

        fun navigateByUserInfo(info: JsonObjectInfo<UserInfo>?) {
            activity?.dismissProgress()
            if (HttpHelper.isSuccess(info)) {
                val data = info!!.data!!
                context.startActivity<EditUserInfoActivity>("userInfo" to data)
            } else {
                // An unsuccessful response still opens the page, just with no userInfo extra.
                context.startActivity<EditUserInfoActivity>()
            }
        }

        /**
         * A failed request behaves like an unsuccessful response: progress is dismissed and the
         * page opens without data.
         */
        override fun onFailed(msg: String?) {
            activity?.dismissProgress()
            context.startActivity<EditUserInfoActivity>()
        }
    }
}
