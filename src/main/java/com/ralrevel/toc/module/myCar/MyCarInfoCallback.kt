/*
 * Handles the reply to the my-car request. It hides the host's progress indicator, then either
 * opens one of two screens or shows the server's message as a toast.
 */
package com.ralrevel.toc.module.myCar

import android.content.Context
import android.widget.Toast
import com.privetor.activity.BaseActivity
import com.privetor.data.JsonObjectInfo
import com.privetor.data.mycar.MyCarBasicInfo
import com.privetor.data.service.CarServiceInfo
import com.privetor.net.HttpHelper

/**
 * 我的爱车信息请求回调
 */
class MyCarInfoCallback(private val activity: BaseActivity?, private val context: Context) : HttpHelper.ResultCallback<JsonObjectInfo<MyCarBasicInfo>>() {
    override fun onSuccess(o: JsonObjectInfo<MyCarBasicInfo>?) {
        val info = o as JsonObjectInfo<MyCarBasicInfo>
        onCarInfoLoaded(info)
    }

    fun onCarInfoLoaded(obj: JsonObjectInfo<MyCarBasicInfo>) {
        activity?.dismissProgress()

        if (HttpHelper.isSuccess(obj)) {
            val myCarInfo: MyCarBasicInfo = obj.data
            val carInfo: CarServiceInfo.CarInfoBean? = myCarInfo.car_info

            // A car_info that is present and passes boundCar() opens the find fragment. A missing
            // or unbound car opens the edit screen, with null info when car_info is null.
            if (carInfo != null && carInfo.boundCar()) {
                context.openFindFragment()
            } else {
                val info = carInfo?.toDrivingLicenseInfo()
                context.openEditMyCar(info)
            }
        } else {
            Toast.makeText(context, obj.msg, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Network failures only dismiss the progress indicator and toast msg; no screen is opened.
     */
    override fun onFailed(msg: String) {
        activity?.dismissProgress()
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
    }

}
