/*
 * Gives Weex JavaScript three methods, each run on the UI thread: open a route URL, go back, and
 * request permissions. Going back and requesting permissions work only when the Weex instance's
 * context is an Activity. Otherwise back does nothing and the permission request only logs a
 * warning.
 */
package com.ralrevel.toc.module.weex

import android.app.Activity
import android.support.annotation.Keep
import android.util.Log

import com.ralrevel.toc.nav.RouteBuilder
import com.branerio.permission.PermissionCallback
import com.branerio.permission.DenyListener
import com.taobao.weex.annotation.JSMethod
import com.taobao.weex.bridge.JSCallback
import com.taobao.weex.common.WXModule

@Keep
class AppModule : WXModule() {
    /**
     * This is null whenever the instance's context is not an Activity.
     */
    private val wxActivity: Activity?
        get() = mWXSDKInstance.context.let { if (it is Activity) it else null }

    @JSMethod(uiThread = true)
    fun router(url: String) {
        RouteBuilder.from(mWXSDKInstance.context).open(url)
    }

    @JSMethod(uiThread = true)
    fun back() {
        wxActivity?.onBackPressed()
    }

    @JSMethod(uiThread = true)
    fun requestPremission(permission: Array<String>, success: JSCallback? = null, error: JSCallback? = null) {
        // Copying the value into a local lets the null check smart-cast it, because the custom
        // getter runs again on every read.
        val wxActivity = wxActivity
        if (wxActivity != null) {
            com.branerio.permission.PermissionRequest.with(wxActivity, *permission).request(PermissionCallback {
                // The success callback gets no data. The deny listener's argument is passed to
                // error unchanged.
                success?.invoke(null)
            }, DenyListener {
                error?.invoke(it)
            })
        } else {
            Log.w("AppModule", "requestPremission: WeexActivity == null")
        }
    }
}
