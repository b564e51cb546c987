package com.ralrevel.toc.helper2

import android.app.Activity
import android.content.Intent
import com.privetor.activity.comstoncamera.VinCameraActivity
import com.branerio.permission.PermissionCallback
import java.io.File

internal class VinCameraPermitCallback(private val activity: Activity, private val callBack: VinRecognizer.VinCallback, private val bussinessType: String) : PermissionCallback {
    override fun permit() {
        // The listener is set right after the launch call, so it is in place before the camera can
        // report a capture.
        activity.startActivity(Intent(activity, VinCameraActivity::class.java))
        VinRecognizer.listener = object : VinRecognizer.PicCaptureListener {
            override fun onPicCaptured(file: File, type: String) {
                VinRecognizer.uploadAndRecognize(activity, file, callBack, type, bussinessType)
                // Cleared after the first capture, so later captures do not upload again.
                VinRecognizer.listener = null
            }
        }
    }
}
