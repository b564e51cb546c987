/*
 * A screen with back and camera buttons. Tapping the camera asks for camera and storage
 * permissions. Once they are granted, it logs an analytics event and starts `CarIdentifyActivity`
 * for a result. When that activity returns OK with data, another event is logged and all of the
 * returned extras are forwarded to `PhotoAssessResultActivity`.
 */
package com.ralrevel.toc.module.assess.photograph

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.privetor.activity.BaseActivity
import com.privetor.activity.R
import com.privetor.util.AnalyticsTracker
import com.ralrevel.toc.module.search.CarIdentifyActivity
import com.branerio.permission.PermissionCallback
import com.branerio.permission.PermissionRequest
import kotlinx.android.synthetic.main.activity_photo_assess.*
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.sdk25.coroutines.onClick

class PhotoAssessActivity : BaseActivity() {

    /**
     * The request code ties the result in `onActivityResult` back to the camera launch.
     */
    val cameraRequestCode = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_photo_assess)
        iv_back.onClick { finish() }
        iv_camera.onClick {
            // Only the granted path is handled here, so a denial launches nothing.
            PermissionRequest.with(this@PhotoAssessActivity, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE).request(object : PermissionCallback {
                override fun permit() {
                    AnalyticsTracker.reportKeyValueEvent("", "", "")
                    startActivityForResult<CarIdentifyActivity>(cameraRequestCode)
                }
            })
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled result, a null intent or another request code does nothing.
        if (requestCode == cameraRequestCode && resultCode == Activity.RESULT_OK && data != null) {
            AnalyticsTracker.reportKeyValueEvent("", "", "")
            // Every extra from the returned intent is copied onto the result screen's intent.
            startActivity(Intent(this, PhotoAssessResultActivity::class.java).putExtras(data))
        }
    }
}
