/*
 * Turns the server reply to a license recognition request into RecognitionCallback calls, and
 * every error carries the captured file's path. Nothing is delivered once the context is no longer
 * a live Activity, so replies that arrive after the screen closes are dropped.
 */
package com.ralrevel.toc.module.myCar

import android.content.Context
import com.privetor.data.JsonObjectInfo
import com.privetor.net.HttpHelper
import com.privetor.util.AnalyticsTracker
import com.ralrevel.toc.data.my_car.DrvingLicenseInfo
import java.io.File

class LicenseRecognizeCallback(private val context: Context, private val callBack: LicenseRecognizer.RecognitionCallback, private val file: File) : HttpHelper.ResultCallback<JsonObjectInfo<DrvingLicenseInfo>>() {
    override fun onSuccess(o: JsonObjectInfo<DrvingLicenseInfo>?) {
        onLicenseParsed(o)
    }

    fun onLicenseParsed(info: JsonObjectInfo<DrvingLicenseInfo>?) {
        if (LicenseRecognizer.isActivityFinished(context)) return
        if (!HttpHelper.isSuccess(info)) {
            val msg = info?.msg ?: "识别失败，请核对输入"
            callBack.onError(msg, file.absolutePath)
            return
        }


        AnalyticsTracker.reportKeyValueEvent("OCR-车架号识别成功", "来源", "车架号流识别-SDK")
        val data = info?.data!!
        // Only a vin of exactly 17 characters is accepted; a null vin or any other length, for
        // example 16, takes the error branch.
        if (data.vin?.length == 17) {
            callBack.onRecognized(data)
        } else {
            callBack.onError("识别失败，请核对输入", file.absolutePath)
        }
    }

    override fun onFailed(msg: String?) {
        if (LicenseRecognizer.isActivityFinished(context)) return
        callBack.onError(msg!!, file.absolutePath)
    }

}
