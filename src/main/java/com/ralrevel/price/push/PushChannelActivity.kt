/*
 * Handles notification clicks delivered through the Umeng vendor channel. The extra JSON in the
 * message body is flattened into a string map and passed to PushRouter, together with whether the
 * app has a device id.
 */
package com.ralrevel.price.push

import android.content.Intent
import android.util.Log
import com.privetor.util.JsonUtils
import com.privetor.util.PushRouter
import com.ralrevel.toc.application.Car300App
import com.umeng.message.UmengNotifyClickActivity
import org.json.JSONException
import org.json.JSONObject

private const val TAG = "PushChannelActivity"

// 厂商通道点击回调 Activity
class PushChannelActivity : UmengNotifyClickActivity() {

    override fun onMessage(intent: Intent) {
        super.onMessage(intent)

        val body = intent.getStringExtra("body")
        Log.i(TAG, body)

        val extra = JsonUtils.getString2(body, "extra")

        try {
            val jsObj = JSONObject(extra)

            val iter = jsObj.keys()
            val liveExtra = HashMap<String, String>()

            // Copies every top-level key of the extra object into liveExtra as a string.
            while (iter.hasNext()) {
                val key = iter.next()
                val value = jsObj.getString(key)
                liveExtra[key] = value
            }

            val mApplication = application as Car300App

            PushRouter.handleAction(applicationContext, liveExtra, mApplication.hasDeviceId())

        } catch (e: JSONException) {
            e.printStackTrace()
        } finally {
            // Placed in finally so the activity closes whether routing succeeds or the extra fails
            // to parse.
            finish()
        }
    }

}
