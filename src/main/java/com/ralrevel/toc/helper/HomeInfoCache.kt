/*
 * Keeps the latest home data as Gson JSON under the "home_info" preference; saving null stores
 * null instead of JSON.
 */
package com.ralrevel.toc.helper

import com.google.gson.Gson
import com.privetor.data.HomeInfo
import com.ralrevel.toc.application.Car300App
import com.ralrevel.toc.util.PrefsUtil

/**
 * 首页数据缓存：最近一次成功的首页数据以 json 存在 "home_info"
 */
object HomeInfoCache {
    private const val KEY = "home_info"

    @JvmStatic
    fun save(info: HomeInfo?) {
        PrefsUtil.putString(Car300App.instance, KEY, if (info == null) null else Gson().toJson(info))
    }
}
