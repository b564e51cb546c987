/*
 * Parses a JSON reply into success, data, code and message; each field read is wrapped in
 * try/catch, so a missing or mistyped field keeps a fallback instead of throwing.
 */
package com.ralrevel.qiniu_upload.upload

import org.json.JSONException
import org.json.JSONObject

class UploadResponse(json: String?) {

    private var success = false
    var data: String = ""
    var code = 0
    var message: String? = null

    init {
        // Unparseable text becomes an empty object, so every field falls back.
        val obj = try {
            JSONObject(json)
        } catch (e: JSONException) {
            JSONObject()
        }

        // "status" may be 0/1 or a boolean
        val status = try {
            obj.getInt("status")
        } catch (ignored: JSONException) {
            -1
        }
        // -1 marks a missing or non-numeric status; a boolean status is then tried, and if that
        // fails success stays false.
        when (status) {
            0 -> success = false
            1 -> success = true
            else -> try {
                success = obj.getBoolean("status")
            } catch (ignored: JSONException) {
            }

        }

        data = try {
            obj.getString("data")
        } catch (e: JSONException) {
            ""
        }

        // A missing or non-numeric code leaves code at 0.
        try {
            code = obj.getInt("code")
        } catch (e: JSONException) {
            try {
                code = Integer.parseInt(obj.getString("code"))
            } catch (ignored: JSONException) {
            } catch (ignored: NumberFormatException) {
            }

        }

        // Runs after the status checks, so code 2000 or 1 overrides a status of 0 or false.
        if (code == 2000 || code == 1) {
            success = true
        }

        // msg wins over error; with neither, message is the empty string, not null.
        message = try {
            obj.getString("msg")
        } catch (e: JSONException) {
            try {
                obj.getString("error")
            } catch (ignored: JSONException) {
                ""
            }

        }

    }

    fun isSuccess(): Boolean {
        return success
    }

    fun setSuccess(success: Boolean) {
        this.success = success
    }

}
