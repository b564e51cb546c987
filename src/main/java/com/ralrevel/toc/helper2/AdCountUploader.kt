/*
 * Queues ad counter reports and sends them to the server one at a time, 500 ms apart, through a
 * Handler message loop. enqueue appends to pendingInfos and, if the loop is idle, posts the first
 * MSG_UPLOAD. Each handled message removes and uploads the oldest item, then schedules the next
 * message, until the list is empty and idle is set back to true. init must run before the first
 * upload, because the request uses the stored application context.
 */
package com.ralrevel.toc.helper2

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import com.privetor.api.HttpRequestUtil4SpecialUse
import com.privetor.data.AdCountInfo
import com.privetor.data.DataLoader
import com.privetor.net.HttpHelper
import com.google.gson.JsonObject

@SuppressLint("StaticFieldLeak")
object AdCountUploader {

    const val MSG_UPLOAD = 1

    /**
     * Reports waiting to be sent, oldest first; pendingInfos and idle have no locking, and both
     * enqueue and handleMessage change them.
     */
    private val pendingInfos = ArrayList<AdCountInfo>()

    /**
     * True while no MSG_UPLOAD is pending, so enqueue starts at most one message chain at a time.
     */
    private var idle: Boolean = true

    private lateinit var context: Context

    fun init(application: Application) {
        this.context = application.applicationContext
    }

    val uploadHandler = object : Handler(Looper.myLooper()) {
        override fun handleMessage(msg: Message?) {
            msg ?: return
            if (msg.what == MSG_UPLOAD) {
                if (pendingInfos.isEmpty()) {
                    idle = true
                    return
                }
                upload(pendingInfos.removeAt(0))

                val message = Message()
                message.what = MSG_UPLOAD
                sendMessageDelayed(message, 500)
            }
        }
    }


    private fun upload(pair: AdCountInfo) {

        val paramMap = HashMap<String, String>()
        paramMap["customer_name"] = HttpRequestUtil4SpecialUse.CUSTOMER_NAME
        paramMap["os"] = "1"
        paramMap["app_type"] = "1"
        paramMap["version"] = "3.5.6"
        paramMap["track_id"] = pair.trackId
        paramMap["action"] = pair.action
        paramMap["ad_type"] = pair.adType
        paramMap["ad_page"] = pair.adPage
        // signParams receives the map filled so far, and its result is merged back into that same
        // map before the request is built.
        paramMap.putAll(HttpRequestUtil4SpecialUse.signParams(paramMap))

        HttpHelper.newRequest(context)
            .addParams(paramMap)
            .buildUrl(DataLoader.getOpenURL() + "api/advertise/counter")
            .get(UploadAdCallback())
    }

    fun enqueue(info: AdCountInfo) {
        pendingInfos.add(info)
        if (idle) {
            idle = false
            uploadHandler.sendEmptyMessage(MSG_UPLOAD)
        }
    }

    class UploadAdCallback : HttpHelper.ResultCallback<JsonObject>() {

        override fun onSuccess(o: JsonObject?) {
            handleResponse(o as JsonObject)
        }

        fun handleResponse(obj: JsonObject) {
            Log.e("uploadAdInfo", "success")
        }
    }

}
