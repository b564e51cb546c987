/*
 * Logs whether adding a push tag succeeded; the tag manager's detailed result is not used.
 */
package com.ralrevel.toc.module.login

import android.util.Log
import com.umeng.message.common.inter.ITagManager
import com.umeng.message.tag.TagManager

object TagAddCallback : TagManager.TCallBack {
    override fun onMessage(success: Boolean, result: ITagManager.Result?) {
        Log.d("umeng", "getTagManager add" + success)
    }
}
