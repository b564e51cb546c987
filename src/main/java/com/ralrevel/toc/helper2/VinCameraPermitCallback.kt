/*
 * Runs after camera and storage permissions are granted. It opens VinCameraActivity and sets a
 * single-use VinRecognizer.listener that uploads the captured photo for recognition. The listener
 * holds the activity only through a weak reference, because the singleton field would otherwise
 * keep it alive.
 */
package com.ralrevel.toc.helper2

import android.app.Activity
import android.content.Intent
import com.privetor.activity.comstoncamera.VinCameraActivity
import com.branerio.permission.PermissionCallback
import java.io.File
import java.lang.ref.WeakReference

internal class VinCameraPermitCallback(private val activity: Activity, private val callBack: VinRecognizer.VinCallback, private val bussinessType: String) : PermissionCallback {
    override fun permit() {
        activity.startActivity(Intent(activity, VinCameraActivity::class.java))
        val activityRef = WeakReference(activity)
        val vinCallBack = callBack
        val vinBussinessType = bussinessType
        VinRecognizer.listener = object : VinRecognizer.PicCaptureListener {
            override fun onPicCaptured(file: File, type: String) {
                val host = activityRef.get()
                if (host != null) {
                    VinRecognizer.uploadAndRecognize(host, file, vinCallBack, type, vinBussinessType)
                }
                // The listener clears itself after each capture, even when the activity is gone,
                // so it fires only once.
                VinRecognizer.listener = null
            }
        }
    }
}
