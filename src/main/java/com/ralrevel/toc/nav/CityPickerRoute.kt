/*
 * Opens the city list for a result, passing whether the nationwide option should be shown.
 */
package com.ralrevel.toc.nav

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.privetor.activity.GetAllCityActivity

/**
 * 城市选择
 *
 * 入参：selected_all (是否展示全国) 非必填
 */
class CityPickerRoute : BaseRoute(GetAllCityActivity::class.java, "H5城市选择器") {
    override fun handle(context: Context, args: Bundle): Boolean {
        // Only an Activity can start for a result; other contexts get the base false.
        if (context !is Activity) {
            return super.handle(context, args)
        } else {
            val intent = Intent(context, activityClass)
            // selected_all is optional and defaults to false.
            intent.putExtra("getAll", args.getBoolean("selected_all", false))
            context.startActivityForResult(intent, RouteRequestCodes.REQUEST_CITY)
            return true
        }
    }
}
