/*
 * Drives licence recognition from start to finish. openVinCamera requests permissions, then
 * VinCameraPermitCallback opens the camera and sets listener. uploadAndRecognize uploads each
 * captured file, and the resulting URL is posted to util/ai/license_car, where VinResponseCallback
 * handles the reply. listener is shared mutable state, so a new capture flow replaces any pending
 * one. After the upload starts, callbacks are dropped once VinOcrHelper reports the context as
 * gone.
 */
package com.ralrevel.toc.helper2

import android.Manifest
import android.app.Activity
import android.content.Context
import androidx.annotation.UiThread
import com.privetor.data.NewVinInfo
import com.privetor.data.vin.UploadPicBean
import com.privetor.net.HttpHelper
import com.privetor.util.CommonUtils
import com.ralrevel.qiniu_upload.UploadCallback
import com.ralrevel.qiniu_upload.upload.UploadFile
import com.ralrevel.toc.application.Car300App
import com.ralrevel.toc.module.orc.VinOcrHelper
import com.ralrevel.toc.util.gson.GsonTypes
import com.branerio.permission.PermissionRequest
import com.google.gson.Gson
import java.io.File
import java.io.IOException
import java.lang.reflect.ParameterizedType

object VinRecognizer {


  interface PicCaptureListener {
    fun onPicCaptured(file: File, type: String)
  }

  /**
   * VinCameraPermitCallback sets this field and it is cleared after one capture; a later
   * assignment replaces the previous listener.
   */
  var listener: PicCaptureListener? = null


  /**
   * onStart fires before the upload; onSuccess or onFailure follows, and both are skipped if the
   * context is gone.
   */
  interface VinCallback {
    fun onStart()
    fun onSuccess(info: NewVinInfo)
    fun onFailure(msg: String)
  }

  @UiThread
  fun openVinCamera(context: Activity, callBack: VinCallback, bussinessType: String) {
    PermissionRequest.with(context, Manifest.permission.CAMERA, Manifest.permission
      .READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
      .request(VinCameraPermitCallback(context, callBack, bussinessType))
  }

  @JvmStatic
  fun uploadAndRecognize(context: Context, file: File, callBack: VinCallback, type: String,bussinessType: String) {
    callBack.onStart()
    QiniuUploader.uploadWithCallback(Car300App.instance, UploadFile(file), object : UploadCallback {
      override fun onProgress(progress: Float) {}

      override fun onFailure(e: IOException) {
        if (VinOcrHelper.isContextGone(context)) {
          return
        }
        callBack.onFailure("网络开小差了，请检查网络！")
      }

      override fun onSuccess(json: String) {
        if (VinOcrHelper.isContextGone(context)) {
          return
        }
        // wildcard parameterized types are parsed by their raw type
        val beanType = UploadPicBeanTypeToken().type
        val rawType = if (beanType is ParameterizedType && GsonTypes.isWildcardType(beanType)) {
          beanType.rawType
        } else {
          GsonTypes.removeWildcards(beanType)
        }
        val uploadPicBean = Gson().fromJson<UploadPicBean>(json, rawType)
        // The picture URL is a plain concatenation of domain and pic, with no separator added.
        val picUrl = uploadPicBean.domain + uploadPicBean.pic
        recognizeLicense(context, picUrl, file, callBack, type, bussinessType)
      }

    })
  }

  private fun recognizeLicense(context: Context, picUrl: String, file: File, callBack: VinCallback, type: String, bussinessType: String) {
    // VinResponseCallback handles the reply, whether success or failure, and attaches the captured
    // file to a successful result.
    HttpHelper.newRequest(context).addParam("pic", picUrl).addParam("app_type", "android")
            .addParam("business_type", bussinessType).addParam("mch_type", "che300_c2c")
            .addParam("version", CommonUtils.getVersionName(context)).addParam("device_id", CommonUtils.getAppInfoByType(2, context))
            .addParam("user_id", UserInfoHelper.getUserId())
            .url("util/ai/license_car")
            .execute(VinResponseCallback(callBack, context, file))
  }
}
