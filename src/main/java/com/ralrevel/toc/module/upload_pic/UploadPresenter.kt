/*
 * Uploads local files by path through QiniuUploader and relays each upload's progress and result
 * to the UploadContract view, keyed by the same path. Every upload first reports start and 0%
 * progress, then runs asynchronously; uploadAll launches all of them without waiting.
 */
package com.ralrevel.toc.module.upload_pic

import com.privetor.util.JsonUtils
import com.ralrevel.qiniu_upload.UploadCallback
import com.ralrevel.qiniu_upload.upload.UploadFile
import com.ralrevel.toc.application.Car300App
import com.ralrevel.toc.helper2.QiniuUploader
import java.io.File
import java.io.IOException

class UploadPresenter(val mView: UploadContract) {

    fun upload(path: String) {
        mView.onUploadStart(path)
        mView.onUploadProgress(path, 0)
        uploadFile(path)
    }

    fun uploadAll(list: List<String>) {
        for (it in list) {
            mView.onUploadStart(it)
            mView.onUploadProgress(it, 0)
            uploadFile(it)
        }
    }

    private fun uploadFile(path: String) {
        QiniuUploader.uploadWithCallback(Car300App.getApp(), UploadFile(File(path), 1), object : UploadCallback {
            override fun onSuccess(json: String) {
                // Only a non-empty response produces onUploadSuccess; the URL is the response's
                // domain followed by its pic value.
                if (json.isNotEmpty()) {
                    val domain = JsonUtils.getString2(json, "domain")
                    val imageUrl = domain + JsonUtils.getString2(json, "pic")
                    mView.onUploadSuccess(path, imageUrl)
                }
            }

            override fun onFailure(e: IOException) {
                mView.onUploadFailed(path)
            }

            override fun onProgress(progress: Float) {
                // Progress arrives as a fraction and is scaled to a whole percent, truncating:
                // 0.427 becomes 42.
                mView.onUploadProgress(path, (100 * progress).toInt())
            }
        })
    }
}
