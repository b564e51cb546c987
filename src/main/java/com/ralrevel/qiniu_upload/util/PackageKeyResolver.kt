/*
 * Maps the running app's package name to one of UploadConfig's two product ids; any other package
 * gets an empty string.
 */
package com.ralrevel.qiniu_upload.util

import android.app.Application
import com.ralrevel.qiniu_upload.upload.UploadConfig

object PackageKeyResolver {
    fun resolveProductKey(app: Application) = when (app.packageName) {
        "com.privetor.activity" -> UploadConfig.perProductId
        "com.ralrevel.price" -> UploadConfig.proProductId
        else -> ""
    }

}
