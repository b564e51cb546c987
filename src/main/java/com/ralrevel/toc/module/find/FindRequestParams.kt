/*
 * Builds a new map of the tel and device_id request parameters on each call, reading the current
 * values from UserInfoHelper and CommonUtils.
 */
package com.ralrevel.toc.module.find

import android.content.Context
import com.privetor.util.CommonUtils
import com.ralrevel.toc.helper2.UserInfoHelper

/**
 * 发现页列表请求共用的参数：当前用户（手机号）和设备号，用于返回点赞等个人状态
 */
object FindRequestParams {
    fun buildRequestParams(context: Context): Map<String, String> = hashMapOf(
        "tel" to UserInfoHelper.getUsername(),
        "device_id" to CommonUtils.getAppInfoByType(2, context)
    )
}
