/*
 * Recognises an ID card in three asynchronous steps: a single picture is chosen through
 * CameraPopupHelper, uploaded with QiniuUploader, and its URL is posted to util/ai/id_card. The
 * optional loading dialog is shown when the upload starts and dismissed on every ending path. An
 * upload error, a request failure, a false status or a result without an id number all call
 * onFailure with the chosen file; onSuccess gets the parsed CarLoanIdenifyInfo.
 */
package com.ralrevel.toc.helper2

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.privetor.activity.BaseActivity
import com.privetor.component.LoadingDialog
import com.privetor.data.carloan.CarLoanIdenifyInfo
import com.privetor.data.vin.UploadPicBean
import com.privetor.net.HttpHelper
import com.privetor.util.CommonUtils
import com.ralrevel.qiniu_upload.UploadCallback
import com.ralrevel.qiniu_upload.upload.UploadFile
import java.io.File
import java.io.IOException

/**
 * 身份证智能识别：拍照或选图 → 上传 → 识别出姓名和身份证号
 */
object CarLoanIdentifier {

    /**
     * onFailure gets the picture when one was taken, so the caller can show it.
     */
    fun identify(
        activity: BaseActivity,
        loading: LoadingDialog?,
        onSuccess: (CarLoanIdenifyInfo) -> Unit,
        onFailure: (File?) -> Unit
    ) {
        // Nothing happens until the user picks or takes a picture; the rest runs in the result
        // callback.
        CameraPopupHelper.showSinglePicker(activity.window.decorView, activity, onResult = { path ->
            val file = File(path)
            loading?.show()
            QiniuUploader.uploadWithCallback(activity.application, UploadFile(file), object : UploadCallback {
                // Each progress report just shows the loading dialog again; the percentage is not
                // used.
                override fun onProgress(progress: Float) {
                    // 进度不展示，只显示加载框
                    loading?.show()
                }

                override fun onSuccess(json: String) {
                    // The full picture URL is the upload result's domain followed by its pic path.
                    val bean = Gson().fromJson(json, UploadPicBean::class.java)
                    recognize(activity, bean.domain + bean.pic, file, loading, onSuccess, onFailure)
                }

                override fun onFailure(e: IOException) {
                    loading?.dismiss()
                    onFailure(file)
                }
            })
        })
    }

    private fun recognize(
        activity: BaseActivity,
        picUrl: String,
        file: File,
        loading: LoadingDialog?,
        onSuccess: (CarLoanIdenifyInfo) -> Unit,
        onFailure: (File?) -> Unit
    ) {
        // Besides the picture URL, the request carries app type, version name, device id
        // (CommonUtils.getAppInfoByType with type 2) and user id.
        HttpHelper.newRequest(activity).addParam("pic", picUrl).addParam("app_type", "android")
            .addParam("version", CommonUtils.getVersionName(activity))
            .addParam("device_id", CommonUtils.getAppInfoByType(2, activity))
            .addParam("user_id", UserInfoHelper.getUserId())
            .url("util/ai/id_card")
            .execute(object : HttpHelper.ResultCallback<JsonObject>() {
                override fun onSuccess(result: JsonObject?) {
                    loading?.dismiss()
                    val data = result?.get("data")
                    val status = result?.get("status")
                    // Info is parsed only when status is true and data is a JSON object; any other
                    // shape counts as failure.
                    val info = if (status != null && status.asBoolean && data != null && data.isJsonObject) {
                        Gson().fromJson(data, CarLoanIdenifyInfo::class.java)
                    } else null
                    // A parsed result with a null or empty idNo also counts as failure.
                    if (info == null || info.idNo.isNullOrEmpty()) onFailure(file) else onSuccess(info)
                }

                override fun onFailed(msg: String?) {
                    loading?.dismiss()
                    onFailure(file)
                }
            })
    }
}
