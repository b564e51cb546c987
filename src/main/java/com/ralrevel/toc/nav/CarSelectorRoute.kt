/*
 * Opens the car selector for a result, with its selection level and no-limit option taken from the
 * route arguments.
 */
package com.ralrevel.toc.nav

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.privetor.activity.CarSelectorActivity
import com.privetor.data.Constant
import com.ralrevel.toc.util.MiscExtensions

/**
 * 车型选择
 */
class CarSelectorRoute : BaseRoute(CarSelectorActivity::class.java, "H5车型选择器") {
    override fun handle(context: Context, args: Bundle): Boolean {
        // startActivityForResult needs an Activity, so any other context falls back to the base
        // handler and reports false.
        if (context !is Activity) {
            return super.handle(context, args)
        } else {
            val intent = Intent(context, activityClass)
            val limited = args.getBoolean("limited_model", true)
            intent.putExtra("carSelectLevel", MiscExtensions.select(
                    !args.getBoolean("selected_model", false),
                    Constant.CAR_SELECT_LEVEL_MODEL, Constant.CAR_SELECT_LEVEL_SERIES))
            // limited_model defaults to true, so when the key is absent the no-limit option is
            // off.
            intent.putExtra("enableNoLimit", !limited)
            // The result comes back to the calling activity under REQUEST_CAR.
            context.startActivityForResult(intent, RouteRequestCodes.REQUEST_CAR)
            return true
        }
    }
}
