/*
 * Keeps one shared VinLicenseModel that pairs a VIN with a licence picture URL; upload fills it
 * and needsUpload reads it back. upload records the VIN first. It then either stores an http URL
 * directly with its query removed, or compresses a local file with Luban and uploads it through
 * QiniuUploader. That asynchronous callback later sets pic_path or clears it. needsUpload is true
 * only when the online switch is "1", the stored VIN matches the argument with spaces removed, and
 * a picture path exists. reset empties both fields.
 */
package com.ralrevel.toc.helper2

import android.content.Context
import com.privetor.data.DataLoader
import com.privetor.data.VinLicenseModel
import com.privetor.util.JsonUtils
import com.ralrevel.qiniu_upload.UploadCallback
import com.ralrevel.qiniu_upload.upload.UploadFile
import com.ralrevel.toc.application.Car300App
import top.zibin.luban.Luban
import java.io.File
import java.io.IOException

object VinLicenseHelper {
    /**
     * Values that localPicPath must equal for upload to go on.
     */
    private val allowedCodes = arrayListOf("3", "26", "7")

    private var licenseModel: VinLicenseModel = VinLicenseModel()
    @JvmStatic
    fun getLicenseModel(): VinLicenseModel {
        return licenseModel
    }

    @JvmStatic
    fun needsUpload(vin: String?): Boolean {
        if (vin.isNullOrEmpty()) {
            return false
        }
        return isVinUploadEnabled()
                && licenseModel.vin == vin.replace(" ", "")
                && licenseModel.pic_path.isNotEmpty()
    }

    @JvmStatic
    fun isVinUploadEnabled(): Boolean {
        return DataLoader.getOnlineInfo().isEnableVinUpload == "1"
    }

    @JvmStatic
    fun upload(context: Context,localPicPath: String?, vin: String, pic_path: String) {
        // Set before any early return, so the VIN is kept even when no picture is stored.
        licenseModel.vin = vin
        // localPicPath is matched against allowedCodes, while pic_path carries the picture itself.
        if(!isVinUploadEnabled() || localPicPath.isNullOrEmpty() || !allowedCodes.contains(localPicPath) || pic_path.isEmpty()){
            return
        }
        if(pic_path.startsWith("http")){
            licenseModel.pic_path=cleanUrl(pic_path)
            return
        }
        val compressedPhotoPath = Luban.with(context).get(pic_path).path
        QiniuUploader.uploadWithCallback(Car300App.instance, UploadFile(File(compressedPhotoPath), 1), object : UploadCallback {
            override fun onProgress(progress: Float) {
            }

            override fun onSuccess(json: String) {
                if (json.isNotEmpty()) {
                    licenseModel.pic_path = cleanUrl((JsonUtils.getString2(json, "domain") ?: "") + (JsonUtils.getString2(json, "pic") ?: ""))
                }
            }

            override fun onFailure(e: IOException) {
                licenseModel.pic_path = ""
            }
        })
    }
    /**
     * Cuts at the last '?', so "a?b?c" becomes "a?b". Strings without '?' are returned unchanged.
     */
    private fun cleanUrl(url: String): String {
        return if (url.contains("?")) {
            val lastIndex = url.lastIndexOf("?")
            url.substring(0, lastIndex)
        } else {
            url
        }
    }

    @JvmStatic
    fun reset() {
        licenseModel.vin = ""
        licenseModel.pic_path = ""
    }
}
