/*
 * Pulls the push extension payload out of a notification launch as a string, choosing the source
 * by device brand. The source is an intent extra, a private field read by reflection, a bundle
 * entry, or a JSON object rebuilt from every bundle entry. Brands that match no branch yield an
 * empty string.
 */
package com.ralrevel.price.push

import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.privetor.util.device.DeviceBrands
import org.json.JSONObject

object PushExtractor {
    fun extractExt(bundle: Bundle, intent: Intent): String {
        var extContent: String? = ""
        if (DeviceBrands.isVivo()) {
            extContent = intent.getStringExtra("ext") as String
        } else if (DeviceBrands.isXiaomi) {
            // Reflection reads the private extra map of the message object stored in the bundle
            // under key_message, then takes its ext entry.
            val miPushMessageClass = Class.forName("com.xiaomi.mipush.sdk.MiPushMessage")
            val miPushMessageObj = bundle.getSerializable("key_message")
            val extraField = miPushMessageClass.getDeclaredField("extra")
            extraField.isAccessible = true
            val extra = extraField.get(miPushMessageObj) as HashMap<String, String>
            extContent = extra["ext"] as String

        } else if (DeviceBrands.isHuawei()) {
            if (isNotNull(bundle["ext"])) {
                extContent = bundle["ext"] as String
            }
        } else if (DeviceBrands.isOppo()) {
            var extContentStr = "{"
            bundle.keySet().forEach {
                extContentStr += "\"" + it.toString() + "\":" + "\"" + bundle[it] + "\","
            }
            if (extContentStr.endsWith(",")) {
                extContentStr = extContentStr.substring(0, extContentStr.length - 1)
            }
            // Unquotes values that are themselves JSON objects: an entry ext with value {"x":"y"}
            // is first written as "ext":"{"x":"y"}" and becomes "ext":{"x":"y"}.
            extContentStr = extContentStr.replace("\"{\"", "{\"")
            extContentStr = extContentStr.replace("\"}\"", "\"}")
            extContentStr += "}"
            extContent = JSONObject(extContentStr).toString()
        }
        Log.e("ChannelReflect", "extContent:${extContent ?: ""}")
        return extContent ?: ""
    }

    fun isInvalidString(str: String?) = str.isNullOrBlank() || str == "null" || str == ""

    fun isValidString(str: String?) = !isInvalidString(str)

    fun isNotNull(any: Any?) = any != null
}
