/*
 * Opens the system dialer with the number already filled in. An empty number, or no app that can
 * handle the dial intent, shows a short toast instead.
 */
package com.ralrevel.toc.helper2

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import com.privetor.util.ToastUtils

object PhoneDialer {

  fun dial(activity: Activity, phoneNumber: String?) {
    if (phoneNumber.isNullOrEmpty()) {
      ToastUtils.showShortToast(activity, "电话不能为空")
      return
    }
    // ACTION_DIAL only fills in the number; the user still places the call.
    val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phoneNumber"))
    try {
      activity.startActivity(intent)
    } catch (e: ActivityNotFoundException) {
      ToastUtils.showShortToast(activity, "未找到系统拨号页面")
    }

  }
}
