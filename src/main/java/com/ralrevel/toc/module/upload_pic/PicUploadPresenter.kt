/*
 * Uploads local image files one at a time and reports each file's start, progress, resulting URL
 * or failure to the view, always keyed by the file's path. Each path gets an UploadFile kept in a
 * map and its own callback, which forwards QiniuUploader events back to the view.
 */
package com.ralrevel.toc.module.upload_pic

import com.privetor.util.JsonUtils
import com.ralrevel.qiniu_upload.UploadCallback
import com.ralrevel.qiniu_upload.upload.UploadFile
import com.ralrevel.toc.application.Car300App
import com.ralrevel.toc.helper2.QiniuUploader
import java.io.File
import java.io.IOException

class PicUploadPresenter(val view: UploadContract) {

    /**
     * Keyed by path, so uploading the same path again replaces its earlier entry.
     */
    private val uploads: HashMap<String, UploadFile> = HashMap()
    fun upload(path: String) {
        view.onUploadStart(path)
        // Progress 0 is reported before the upload begins, so the view starts from an empty bar.
        view.onUploadProgress(path, 0)
        uploadFile(path)
    }

    fun uploadAll(list: List<String>) {
        for (each in list) {
            view.onUploadStart(each)
            view.onUploadProgress(each, 0)
            uploadFile(each)
        }
    }

    fun cancelUpload(path: String) {
        // A path that was never uploaded is ignored.
        if (!uploads.containsKey(path)) return
        QiniuUploader.uploadFile(Car300App.instance, uploads[path])
    }

    private fun uploadFile(path: String) {
        // the second and fifth constructor parameters keep their defaults
        val uploadFile = UploadFile(File(path), 0)
        uploads[path] = uploadFile
        val uploadCallback = object : UploadCallback {
            override fun onSuccess(json: String) {
                // An empty response returns without calling the view, so that path gets neither a
                // success nor a failure.
                if (json.isEmpty()) {
                    return
                }
                // The URL is the "domain" field followed directly by the "pic" field.
                val picUrl: String = JsonUtils.getString2(json, "domain") + JsonUtils.getString2(json, "pic")
                view.onUploadSuccess(path, picUrl)
            }

            override fun onFailure(e: IOException) {
                view.onUploadFailed(path)
            }

            override fun onProgress(progress: Float) {
                // Scales the fraction to a whole percent and truncates it, so 0.375 becomes 37.
                view.onUploadProgress(path, (progress * 100).toInt())
            }
        }
        QiniuUploader.uploadWithCallback(Car300App.instance, uploadFile, uploadCallback)
    }

}
