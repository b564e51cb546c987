package com.ralrevel.toc.module.orc

import android.app.Activity
import com.privetor.data.VinInfo

/**
 * 拍行驶证识别车架号（经 VinOcrHelper 扫描/拍照识别）
 */
class LicenseOcr private constructor() {

    interface OcrCallback {
        fun onStart()

        fun onSuccess(info: VinInfo)

        fun onFailure(message: String)
    }

    companion object {
        @JvmStatic
        fun recognize(activity: Activity, callback: OcrCallback) {
            VinOcrHelper.startVinScan(activity, "", "", object : VinOcrHelper.ScanCallback {
                override fun onStart() = callback.onStart()

                override fun onSuccess(info: VinInfo) = callback.onSuccess(info)

                override fun onFailure(msg: String, filePath: String) = callback.onFailure(msg)
            })
        }
    }
}
