/*
 * Drives a VIN capture flow: once camera and storage permissions are granted it opens
 * VinScanActivity and sends the returned data down one of three paths. A ready OcrResult is used
 * as is. A saved scan image is recognized on the device by binding to RecogService and running it
 * on a worker thread. A camera photo is uploaded through QiniuUploader, and its URL is sent to a
 * server endpoint for recognition. The entry point wraps the caller's ScanCallback in
 * ScanCallbackWrapper so that results are dropped once the activity is finishing or destroyed, and
 * each successfully recognized VIN is also passed to VinLicenseHelper.upload.
 */
package com.ralrevel.toc.module.orc

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Build
import android.os.IBinder
import androidx.annotation.UiThread
import com.privetor.data.BaseModel
import com.privetor.data.DataLoader
import com.privetor.data.VinInfo
import com.privetor.data.vin.UploadPicBean
import com.privetor.net.HttpHelper
import com.privetor.util.AnalyticsTracker
import com.privetor.util.CommonUtils
import com.privetor.util.ThreadPoolUtils
import com.privetor.util.ToastUtils
import com.ralrevel.qiniu_upload.UploadCallback
import com.ralrevel.qiniu_upload.upload.UploadFile
import com.ralrevel.toc.application.Car300App
import com.ralrevel.toc.helper2.QiniuUploader
import com.ralrevel.toc.helper2.VinLicenseHelper
import com.ralrevel.toc.module.orc.model.OcrConstants
import com.ralrevel.toc.module.orc.model.OcrResult
import com.ralrevel.toc.module.scan.VinScanActivity
import com.ralrevel.toc.util.StringUtils
import com.ralrevel.toc.util.bindToActivity
import com.ralrevel.toc.util.gson.GsonTypes
import com.branerio.permission.PermissionCallback
import com.branerio.permission.PermissionRequest
import com.branerio.result.RxKtResult
import com.google.gson.JsonObject
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.kernal.smartvisionocr.RecogService
import java.io.File
import java.io.IOException
import java.lang.reflect.ParameterizedType

object VinOcrHelper {
    /**
     * Shown by showRecognizedToast after a wrapped success, unless the business type is "7".
     */
    const val RECOGNIZED_HINT = "已识别，请仔细核对识别信息"

    @JvmStatic
    @UiThread
    @JvmOverloads
    fun startVinScan(mContext: Activity, businessType: String?, scanType: String, userCallBack: ScanCallback, isOpenCamera: Boolean = false) {
        // The wrapper is built once, before the permission request, so the same liveness guard
        // covers whichever path handleResult takes.
        val wrapper = ScanCallbackWrapper(mContext, userCallBack, businessType)
        PermissionRequest.with(mContext,
                android.Manifest.permission.CAMERA,
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .request(object : PermissionCallback {
                    override fun permit() {
                        // A null businessType is sent as an empty string, and stream errors are
                        // only printed, so the caller gets no callback for them.
                        val sub = RxKtResult.with(mContext).start(
                                Intent(mContext, VinScanActivity::class.java),
                                "type" to scanType,
                                "bussiness_type" to (businessType ?: ""),
                                "openCamera" to isOpenCamera)
                                .subscribe({ handleResult(it, mContext, businessType, wrapper) }, { it.printStackTrace() })
                        sub.bindToActivity(mContext)
                    }
                })
    }

    /**
     * The extras are checked in a fixed order, "vin_scan_result", then "vin_scan_path", then
     * "vin_camera_path", and the first one present wins; if none is present the callback is never
     * called, not even onStart.
     */
    private fun handleResult(result: Intent, activity: Activity, businessType: String?, callback: ScanCallback) {
        val ocrBean = result.getSerializableExtra("vin_scan_result") as OcrResult?
        if (ocrBean != null) {
            val vin = ocrBean.vin
            val filePath = result.getStringExtra("vin_pic") ?: ""
            val vinInfo = VinInfo()

            // The VIN is set only when StringUtils accepts it; otherwise VinInfo keeps its
            // default, and that value still goes to VinLicenseHelper.upload and onSuccess.
            if (StringUtils.isValid(vin)) {
                vinInfo.vin = vin
            }
            val paths = ocrBean.paths
            // Only the first path is attached, and it can be a different image from the "vin_pic"
            // path that is uploaded below, which falls back to an empty string.
            if (paths != null && !paths.isEmpty()) {
                vinInfo.file = File(paths[0])
            }
            VinLicenseHelper.upload(activity, businessType, vinInfo.vin, filePath)
            // This path reports success without calling onStart first.
            callback.onSuccess(vinInfo)
            return
        }
        var scanPath = result.getStringExtra("vin_scan_path")
        if (scanPath != null && scanPath.isNotEmpty()) {
            bindRecogService(activity, callback, scanPath, businessType)
            return
        }
        scanPath = result.getStringExtra("vin_camera_path")
        if (scanPath != null && scanPath.isNotEmpty()) {
            // uploadAndRecognize takes a non-null type, so the result intent is expected to carry
            // a "type" extra.
            val type = result.getStringExtra("type")
            uploadAndRecognize(activity, File(scanPath), callback, type, businessType)
        }
    }

    private fun bindRecogService(context: Activity, callback: ScanCallback, path: String, businessType: String?) {
        // onStart fires before binding because bindService is asynchronous and the result only
        // arrives later through RecogServiceConnection.
        callback.onStart()
        val result = IntArray(2)
        val connection = RecogServiceConnection(path, result, context, callback, businessType)
        val intent = Intent(context, RecogService::class.java)
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE)
    }

    private class RecogServiceConnection(
            private val path: String, private val results: IntArray, private val context: Activity, private val callback: ScanCallback, private val businessType: String?
    ) : ServiceConnection {

        /**
         * Init code 0 leads to the recognition steps, which run on a pool thread because
         * onServiceConnected is delivered on the main thread; the template must be added and
         * selected before the image is loaded and recognized.
         */
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            val myBinder = service as RecogService.MyBinder
            if (myBinder.getInitSmartVisionOcrSDK() == 0) {
                ThreadPoolUtils.execute {
                    myBinder.AddTemplateFile()
                    myBinder.SetCurrentTemplate("SV_ID_VIN_MOBILE")
                    myBinder.LoadImageFile(path, 0)
                    myBinder.Recognize(OcrConstants.RECOGNIZE_MODE, "SV_ID_VIN_MOBILE")
                    val result = myBinder.GetResults(results)
                    // Any non-empty result counts as a VIN here, with no length check, unlike the
                    // server path, which requires 17 characters.
                    if (result != null && "" != result) {
                        val vinInfo = VinInfo()
                        vinInfo.vin = result
                        vinInfo.file = File(path)
                        VinLicenseHelper.upload(context, businessType, vinInfo.vin, path)
                        // The callbacks are posted to the UI thread because this code runs on the
                        // worker thread.
                        context.runOnUiThread { callback.onSuccess(vinInfo) }
                    } else {
                        context.runOnUiThread { callback.onFailure("识别失败，请核对输入", path) }
                    }
                    // Unbinding happens only once the worker task has finished with the binder.
                    context.runOnUiThread { try { context.unbindService(this@RecogServiceConnection) } catch (e: IllegalArgumentException) {} }
                }
            } else {
                // When init fails, the failure is reported right away on the main thread and the
                // service is unbound at once.
                callback.onFailure("识别失败，请核对输入", path)
                context.unbindService(this)
            }
        }

        override fun onServiceDisconnected(name: ComponentName?) {}
    }

    /**
     * Decorator that forwards success and failure only while the activity is alive, and shows the
     * recognized toast after a success.
     */
    class ScanCallbackWrapper(
            val context: Activity,
            val call: ScanCallback,
            val businessType: String?) : ScanCallback {

        override fun onSuccess(info: VinInfo) {
            if (isContextAlive) {
                call.onSuccess(info)
                // Business type "7" still gets the success callback but no toast.
                if (businessType != "7") {
                    showRecognizedToast(context)
                }
            }
        }

        override fun onFailure(msg: String, filePath: String) {
            if (isContextAlive) {
                call.onFailure(msg, filePath)
            }
        }

        /**
         * onStart is forwarded without a liveness check.
         */
        override fun onStart() {
            call.onStart()
        }

        private val isContextAlive: Boolean
            get() = !isContextGone(context)
    }

    /**
     * Any context that is not an Activity, null included, counts as gone, so an application
     * context passed to uploadAndRecognize suppresses every result; isDestroyed exists only from
     * API 17, so older devices check isFinishing alone.
     */
    fun isContextGone(context: Context?): Boolean {
        if (context !is Activity) {
            return true
        }
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            context.isFinishing || context.isDestroyed
        } else {
            context.isFinishing
        }
    }

    @JvmStatic
    fun uploadAndRecognize(context: Context, file: File, callBack: ScanCallback, type: String, businessType: String?) {
        callBack.onStart()
        // The upload runs on the application instance, so it is not tied to the activity; each
        // callback checks liveness itself and returns silently when the activity is gone.
        QiniuUploader.uploadWithCallback(Car300App.instance, UploadFile(file), object : UploadCallback {
            override fun onSuccess(json: String) {
                if (isContextGone(context)) return
                // use the raw type when the token's arguments are only wildcards
                val tokenType = object : TypeToken<UploadPicBean>() {}.type
                // UploadPicBean is not generic, so its token type is a plain Class and the else
                // branch is taken.
                val rawType = if (tokenType is ParameterizedType && GsonTypes.isWildcardType(tokenType)) {
                    tokenType.rawType
                } else {
                    GsonTypes.stripWildcards(tokenType)
                }
                val pic = Gson().fromJson<UploadPicBean>(json, rawType)
                // The two parts are joined with no separator, e.g. domain "d/" and pic "p.jpg"
                // give "d/p.jpg".
                val picUrl = pic.domain + pic.pic
                recognizeLicense(context, picUrl, file, callBack, type, businessType)
            }

            override fun onFailure(e: IOException) {
                if (isContextGone(context)) return
                // The failure carries the local file path so the caller can still use the photo.
                callBack.onFailure("网络开小差了，请检查网络！", file.absolutePath)
            }

            override fun onProgress(progress: Float) {}
        })
    }

    private fun recognizeLicense(context: Context, picUrl: String, file: File, callback: ScanCallback, type: String, businessType: String?) {
        // Sends the uploaded image URL together with app, version, device and user parameters to
        // the license recognition endpoint under the open URL.
        HttpHelper.newRequest(context)
                .param("pic", picUrl)
                .param("app_type", "android")
                .param("mch_type", "sample_c2c")
                .param("version", CommonUtils.getVersionName(context))
                .param("device_id", CommonUtils.getAppInfoByType(2, context))
                .param("user_id", DataLoader.getInstance(context).load(context, "userid", ""))
                .buildUrl(DataLoader.getOpenURL() + "api/ai/license")
                .request(object : HttpHelper.ResultCallback<JsonObject>() {
                    override fun onSuccess(json: JsonObject?) {
                        handleResponse(json)
                    }

                    private fun handleResponse(json: JsonObject?) {
                        // A null body is reported before the liveness check, so this failure
                        // reaches the callback even when the activity is gone.
                        if (json == null) {
                            callback.onFailure("识别失败，请核对输入", file.absolutePath)
                            return
                        }
                        val base = BaseModel(json.toString())
                        if (isContextGone(context)) return

                        if (base.status) {
                            AnalyticsTracker.reportKeyValueEvent("OCR-车架号识别成功", "来源", "车架号流识别-SDK")
                            // use the raw type when the token's arguments are only wildcards
                            val tokenType = object : TypeToken<VinInfo>() {}.type
                            val rawType = if (tokenType is ParameterizedType && GsonTypes.isWildcardType(tokenType)) {
                                tokenType.rawType
                            } else {
                                GsonTypes.stripWildcards(tokenType)
                            }
                            // The data part of the BaseModel is what gets parsed as VinInfo, and
                            // the local file is attached afterwards so callers get the photo, not
                            // the URL.
                            val vinInfo = Gson().fromJson<VinInfo>(base.data, rawType)
                            vinInfo.file = file
                            // Exactly 17 characters are required; a 16-character result, e.g., is
                            // reported as a failure with the local path.
                            if (vinInfo.vin != null && vinInfo.vin.length == 17) {
                                // Here the remote URL, not a local path, is handed to
                                // VinLicenseHelper.upload.
                                VinLicenseHelper.upload(context, businessType, vinInfo.vin, picUrl)
                                callback.onSuccess(vinInfo)
                            } else {
                                callback.onFailure("识别失败，请核对输入", file.absolutePath)
                            }
                        } else {
                            // Only an exact match of that server message is replaced with the
                            // longer message; any other server message is passed through
                            // unchanged.
                            if ("识别失败" == base.msg) {
                                base.msg = "识别失败，请核对输入"
                            }
                            callback.onFailure(base.msg, file.absolutePath)
                        }
                    }

                    // The transport message is discarded and the fixed failure text is sent
                    // instead.
                    override fun onFailed(msg: String?) {
                        if (isContextGone(context)) return
                        callback.onFailure("识别失败，请核对输入", file.absolutePath)
                    }
                })
    }

    @JvmStatic
    fun showRecognizedToast(context: Context) {
        ToastUtils.showToastWithDuration(context, RECOGNIZED_HINT, 17)
    }

    /**
     * onStart comes before asynchronous work on the service and upload paths; onFailure's filePath
     * is always a local image path.
     */
    interface ScanCallback {
        fun onSuccess(info: VinInfo)

        fun onFailure(msg: String, filePath: String)

        fun onStart()
    }
}
