/*
 * Groups the upload code's string values as compile-time constants; PackageKeyResolver picks
 * perProductId or proProductId by the running app's package name.
 */
package com.ralrevel.qiniu_upload.upload

object UploadConfig {
    const val channelC2c = "c2c"
    const val channelPro = "pro"
    const val appKey = "app_key"
    const val appSecret = "app_secret"

    const val perProductId = "car_300_per"
    const val perSecretKey = "YOUR_PER_SECRET_KEY"


    const val proProductId = "car_300_pro"
    const val proSecretKey = "YOUR_PRO_SECRET_KEY"

    const val tokenPathPro = "/pro/v1/upload/get_token"
    const val tokenPathV288 = "/api/v288/upload/get_token"
}
