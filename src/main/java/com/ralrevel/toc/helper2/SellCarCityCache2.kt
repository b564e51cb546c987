/*
 * Saves any object as JSON in preferences under a caller-chosen key and reads it back as a given
 * class. With a null context, saving does nothing and reading returns null.
 */
package com.ralrevel.toc.helper2

import android.content.Context
import com.ralrevel.toc.util.PrefsUtil
import com.ralrevel.toc.util.fromJson
import com.ralrevel.toc.util.toJson

object SellCarCityCache2 {

    const val sellCarCityDistKey: String = "sell_car_city_dist"

    fun saveCityDist(ctx: Context?, key:String, info: Any) {
        ctx?.let { PrefsUtil.putString(it, key, info.toJson()) }
    }

    fun <T> getCityDist(ctx: Context?, key:String, clazz: Class<T>): T? {
        return ctx?.let { PrefsUtil.getString(it, key) }?.fromJson(clazz)
    }

}
