/*
 * Callbacks a view implements to follow start, progress, failure and success of each image upload,
 * keyed by path.
 */
package com.ralrevel.toc.module.upload_pic

interface UploadContract {
    fun onUploadStart(path: String)
    fun onUploadFailed(path: String)
    fun onUploadProgress(path: String, progress: Int)
    fun onUploadSuccess(path: String, imageUrl: String)
}
