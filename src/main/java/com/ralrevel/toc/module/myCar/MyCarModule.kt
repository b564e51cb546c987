/*
 * Route handler that loads the user's car record from util/user/mycar and lets MyCarInfoCallback
 * pick the next screen.
 */
package com.ralrevel.toc.module.myCar

import android.content.Context
import android.os.Bundle
import com.privetor.activity.BaseActivity
import com.privetor.api.ApiClient
import com.privetor.net.HttpHelper
import com.ralrevel.toc.nav.BaseRoute

class MyCarModule : BaseRoute("我的爱车") {
    override fun handle(context: Context, bundle: Bundle): Boolean {
        val activity = context as? BaseActivity

        activity?.hideEmptyView()

        HttpHelper.newRequest(context).path("util/user/mycar")
                .params(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
                .get(MyCarInfoCallback(activity, context))
        // Returns true right away; navigation happens later, when the request replies.
        return true
    }
}
