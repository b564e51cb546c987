package com.ralrevel.toc.module.find

import com.privetor.util.ScreenUtils2

import android.content.Context
import com.privetor.api.HttpRequestUtil4SpecialUse
import com.privetor.util.CommonUtils
import com.ralrevel.toc.helper2.AdHelper

/**
 * Adds screen, user agent and MAC fields to the base parameters before the ad client adds its own.
 */
fun buildRequestParams(context: Context): Map<String, String> {
    val map = CommonUtils.buildBaseParams(context)
    with(AdHelper.getScreenInfo(context)) {
        map["density"] = densityDpi
        map["dvw"] = screenWidth
        map["dvh"] = screenHeight
        // The ad width is the full screen width, while the ad height uses the adjusted screen
        // height.
        map["adw"] = screenWidth
        map["adh"] = ScreenUtils2.getAdHeight(context, screenHeight)

        map["ua"] = AdHelper.getUserAgent(context)
        map["mac"] = AdHelper.getMacAddress()
        map["adtype"] = "1"
    }
    return HttpRequestUtil4SpecialUse.addParams(map, HttpRequestUtil4SpecialUse.TYPE_1)
}

const val FIRST_TYPE = 1
const val SECOND_TYPE = 2

/**
 * Must stay equal to the literal key FindFragment uses for the bubble's last shown version.
 */
const val LAST_VERSION_KEY = "car_friend_last_version"
