/*
 * Returns a key's string value from JSON text, or an empty string when parsing or the lookup
 * fails.
 */
package com.ralrevel.qiniu_upload.util

import org.json.JSONException
import org.json.JSONObject

object JsonUtils {

    fun getJsonString(json: String?, key: String?): String? {
        try {
            return JSONObject(json).getString(key)

        } catch (ignored: JSONException) {
        }

        return ""
    }
}
