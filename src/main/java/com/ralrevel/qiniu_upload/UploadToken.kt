/*
 * Holds an upload token and reports whether it has expired since creation.
 */
package com.ralrevel.qiniu_upload

import com.ralrevel.qiniu_upload.upload.UploadFile

class UploadToken(val token: String?, val key: String?,
                  val path: String?,
                  val uploadFile: UploadFile) {

    /**
     * uploadFile.time is in seconds, so a time of 3600 expires one hour after construction.
     */
    private val expireTime = System.currentTimeMillis() + uploadFile.time * 1000


    fun isExpired(): Boolean {
        if (uploadFile.isFileTypeThree) {
            return false
        } else {
            return System.currentTimeMillis() >= expireTime
        }
    }
}
