/*
 * Logs whether adding a push alias succeeded, along with the returned message.
 */
package com.ralrevel.toc.module.login

import android.util.Log
import com.umeng.message.UTrack

object AliasAddCallback : UTrack.ICallBack {
    override fun onMessage(success: Boolean, message: String?) {
        Log.d("umeng", "addAlias " + success + " " + message)
    }
}
