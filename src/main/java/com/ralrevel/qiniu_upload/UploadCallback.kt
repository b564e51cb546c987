package com.ralrevel.qiniu_upload

import java.io.IOException

/**
 * Upload result, delivered on the main thread. onSuccess gets the upload's JSON reply.
 */
interface UploadCallback {
    fun onProgress(progress: Float)

    fun onSuccess(json: String)

    fun onFailure(e: IOException)
}
