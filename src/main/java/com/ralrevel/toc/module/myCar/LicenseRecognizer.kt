/*
 * Runs the license capture flow: permission request, camera screen, upload of the captured
 * picture, then a recognition request whose reply goes to LicenseRecognizeCallback. The picture
 * comes back through the shared VinRecognizer.listener slot, which is filled when the camera opens
 * and emptied after one capture or when the starting Activity is destroyed. Callers learn results
 * only through RecognitionCallback, starting with onStart before the upload.
 */
package com.ralrevel.toc.module.myCar

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.annotation.UiThread
import com.privetor.activity.comstoncamera.VinCameraActivity
import com.privetor.api.ApiClient
import com.privetor.data.vin.UploadPicBean
import com.privetor.net.HttpHelper
import com.ralrevel.qiniu_upload.UploadCallback
import com.ralrevel.qiniu_upload.upload.UploadFile
import com.ralrevel.toc.application.Car300App
import com.ralrevel.toc.data.my_car.DrvingLicenseInfo
import com.ralrevel.toc.helper2.QiniuUploader
import com.ralrevel.toc.helper2.VinRecognizer
import com.ralrevel.toc.util.gson.GsonTypes
import com.branerio.permission.PermissionCallback
import com.branerio.permission.PermissionRequest
import com.google.gson.Gson
import java.io.File
import java.io.IOException
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

object LicenseRecognizer {

    /**
     * onError also carries the local picture path along with the message.
     */
    interface RecognitionCallback {
        fun onStart()
        fun onRecognized(info: DrvingLicenseInfo)
        fun onError(msg: String, filePath: String)
    }

    @JvmStatic
    @UiThread
    fun startCapture(activity: Activity, callBack: RecognitionCallback) {
        // The camera and listener are set up only in permit(), the one method overridden on this
        // PermissionCallback.
        PermissionRequest.with(activity,
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        ).request(object : PermissionCallback {
            override fun permit() {
                val intent = Intent(activity, VinCameraActivity::class.java)
                activity.startActivity(intent)
                // Starts the upload, then empties VinRecognizer.listener so that this listener
                // handles one picture.
                val captureListener = object : VinRecognizer.PicCaptureListener {
                    override fun onPicCaptured(file: File, type: String) {
                        uploadPicAndRecognize(activity, file, callBack, type)
                        VinRecognizer.listener = (null)
                    }
                }
                VinRecognizer.listener = (captureListener)
                clearListenerOnDestroy(activity, captureListener)
            }
        })
    }

    private fun clearListenerOnDestroy(activity: Activity, captureListener: VinRecognizer.PicCaptureListener) {
        activity.application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityDestroyed(a: Activity) {
                // Only this exact Activity instance counts, and the observer then removes itself.
                if (a !== activity) return
                activity.application.unregisterActivityLifecycleCallbacks(this)
                // Cleared only if the slot still holds this listener, so a listener set by a later
                // startCapture call survives.
                if (VinRecognizer.listener === captureListener) VinRecognizer.listener = (null)
            }
            override fun onActivityCreated(a: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(a: Activity) {}
            override fun onActivityResumed(a: Activity) {}
            override fun onActivityPaused(a: Activity) {}
            override fun onActivityStopped(a: Activity) {}
            override fun onActivitySaveInstanceState(a: Activity, outState: Bundle) {}
        })
    }

    /**
     * 非 Activity，或 Activity 已结束/销毁时返回 true
     */
    internal fun isActivityFinished(context: Context): Boolean {
        // Any non-Activity context, such as the Application, counts as finished, so results are
        // dropped for it.
        if (context !is Activity) return true
        // isDestroyed needs API 17, so older devices check only isFinishing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return context.isFinishing || context.isDestroyed
        }
        return context.isFinishing
    }

    /**
     * 上传图片并获取识别结果
     */
    @JvmStatic
    fun uploadPicAndRecognize(context: Context, file: File, callBack: LicenseRecognizer.RecognitionCallback, type: String) {
        // Called synchronously, before the upload starts and before any liveness check.
        callBack.onStart()
        QiniuUploader.uploadWithCallback(Car300App.getApp() as Application, UploadFile(file), object : UploadCallback {
            override fun onProgress(progress: Float) {
            }

            override fun onSuccess(json: String) {
                if (isActivityFinished(context))
                    return
                // UploadPicTypeToken's type is the plain UploadPicBean class, not a
                // ParameterizedType, so the else branch runs and GsonTypes.removeTypeWildcards
                // supplies the type.
                val tokenType: Type = UploadPicTypeToken().type
                val rawType: Type = if (tokenType is ParameterizedType && GsonTypes.isWildcard(tokenType)) {
                    tokenType.rawType
                } else {
                    GsonTypes.removeTypeWildcards(tokenType)
                }
                val pic: UploadPicBean = Gson().fromJson(json, rawType)
                // domain and pic are concatenated as-is, with no separator added.
                val url = pic.domain + pic.pic
                requestLicenseRecognition(context, url, file, callBack, type)
            }

            override fun onFailure(e: IOException) {
                // Failures after the screen closes are dropped; otherwise a fixed network message
                // replaces the exception text.
                if (isActivityFinished(context))
                    return
                callBack.onError("网络开小差了，请检查网络！", file.absolutePath)
            }
        })
    }

    /**
     * Posts the picture URL with fixed flag values and the common params to util/service/license.
     */
    private fun requestLicenseRecognition(context: Context, url: String, file: File, callBack: RecognitionCallback, type: String) {
        HttpHelper.newRequest(context).param("pic", url)
                .param("default_mile", "1")
                .param("city", "1")
                .param("model", "1")
                .params(ApiClient.commonParams())
                .path("util/service/license")
                .post(LicenseRecognizeCallback(context, callBack, file))

    }
}
