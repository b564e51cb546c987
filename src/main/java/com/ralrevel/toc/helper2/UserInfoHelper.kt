/*
 * Reads user identifiers from PrefsUtil through the application instance and turns a null value
 * into an empty string.
 */
package com.ralrevel.toc.helper2

import com.ralrevel.toc.application.Car300App
import com.ralrevel.toc.util.PrefsUtil

object UserInfoHelper {
  @JvmStatic
  fun getCommonId(): String {
    return PrefsUtil.getString(Car300App.instance, "commonId").let {
      // A missing or empty commonId falls back to the username, which may itself be empty.
      if (it.isNullOrEmpty()) {
        getUsername()
      } else it
    }
  }

  @JvmStatic
  fun getUsername() = PrefsUtil.getString(Car300App.instance, "username") ?: ""

  @JvmStatic
  fun getUserId() = PrefsUtil.getString(Car300App.instance, "userid") ?: ""

  @JvmStatic
  fun getZhugeId() = PrefsUtil.getString(Car300App.instance, "zhugeId") ?: ""

}
