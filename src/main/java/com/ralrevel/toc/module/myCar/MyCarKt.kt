/*
 * Extension helpers for the my-car screens: fragment calls that reach EditMyCarActivity, a
 * conversion from a server car record to DrvingLicenseInfo, and two intents that open screens. The
 * fragment helpers act only when the host activity is EditMyCarActivity. The conversion's result
 * type is what openEditMyCar takes and sends as its "licenseInfo" extra.
 */
package com.ralrevel.toc.module.myCar

import android.content.Context
import android.content.Intent
import android.os.Parcelable
import com.privetor.activity.NaviActivity
import com.privetor.data.Data
import com.privetor.data.service.CarServiceInfo
import com.privetor.fragment.BaseFragment
import com.ralrevel.toc.data.my_car.DrvingLicenseInfo
import com.ralrevel.toc.module.find.FindFragment
import com.ralrevel.toc.util.toSafeInt

/**
 * Does nothing when the fragment is detached (activity is null) or hosted by any other activity.
 */
fun BaseFragment.showMessage(msg: String) {
    val currentActivity = activity
    if (currentActivity is EditMyCarActivity) {
        currentActivity.showMessage(msg)
    }
}

/**
 * Only dismisses the edit activity's progress indicator, under the same host check as showMessage.
 */
fun BaseFragment.notifyEditActivity() {
    val currentActivity = activity
    if (currentActivity is EditMyCarActivity) {
        currentActivity.dismissProgress()
    }
}

/**
 * Returns null for a null receiver; otherwise copies fields into a new DrvingLicenseInfo, using 0
 * wherever a numeric string field is null.
 */
fun CarServiceInfo.CarInfoBean?.toDrivingLicenseInfo(): DrvingLicenseInfo? {
    this ?: return null
    return DrvingLicenseInfo().also { info ->
        info.vin = vin
        info.plate_num = car_number
        info.engine_num = engine_no

        info.model_info.also { modelInfo ->
            modelInfo.seriesId = series_id?.toSafeInt() ?: 0
            modelInfo.brandId = brand_id?.toSafeInt() ?: 0
            modelInfo.seriesName = series_name
            modelInfo.brandName = brand_name
            // Model, year range and register date are copied only for a positive model_id, so
            // model_id 0 leaves them at their defaults.
            if (model_id > 0) {
                modelInfo.modelId = model_id
                modelInfo.modelName = model_name
                modelInfo.maxRegYear = max_reg_year?.toSafeInt() ?: 0
                modelInfo.minRegYear = min_reg_year?.toSafeInt() ?: 0
                info.register_date = reg_date
            }
        }
        info.city_info.also { cityInfo ->
            val cityId = city_id?.toSafeInt() ?: 0
            // City and province stay unset unless the city id converts to a positive number.
            if (cityId > 0) {
                cityInfo.id = cityId
                cityInfo.cityName = city_name
                // Example: prov_id 0 with city_id "5" looks up city 5's name, then its province
                // id, then that province's name.
                val provId = if (prov_id > 0) {
                    cityInfo.provinceName = prov_Name
                    prov_id
                } else {
                    // No province given: derive it from the city
                    Data.getProvId(Data.getCityName(cityId)).also {
                        cityInfo.provinceName = Data.getProvinceName(it)
                    }
                }
                cityInfo.provinceId = provId
            }
        }
        info.default_mile = mile



    }
}


/**
 * Sets the static page index before the intent is sent, so it is already in place when
 * NaviActivity shows FindFragment; CLEAR_TOP closes any activities above an existing NaviActivity.
 */
fun Context.openFindFragment() {
    FindFragment.currentPage = 2
    val mIntent = Intent(this, NaviActivity::class.java)
    mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
    mIntent.putExtra("showFragment", "FindFragment")
    mIntent.putExtra("fragment", "FindFragment")
    startActivity(mIntent)
}

/**
 * A null info is still sent, as a null "licenseInfo" extra.
 */
fun Context.openEditMyCar(info: DrvingLicenseInfo?) {
    startActivity(Intent(this, EditMyCarActivity::class.java)
            .putExtra("licenseInfo", info as Parcelable?))
}
