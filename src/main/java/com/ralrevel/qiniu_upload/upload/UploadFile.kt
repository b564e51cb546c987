/*
 * Pairs a file with numeric upload options and derives a key from them.
 */
package com.ralrevel.qiniu_upload.upload

import java.io.File

data class UploadFile(
    val file: File,
    val private_img_real_url: Int = 0,
    val `private`: Int = 1,
    val fileType: Int = 2,
    val time: Long = 3600
) {
    val path: String
        get() = file.absolutePath + getFileKey()

    /**
     * Concatenates the digits in this order, so the defaults give "210" and path for /a.jpg
     * becomes /a.jpg210.
     */
    fun getFileKey(): String {
        return "$fileType${`private`}$private_img_real_url"
    }

    val isFileTypeThree: Boolean
        get() = fileType == 3
}
