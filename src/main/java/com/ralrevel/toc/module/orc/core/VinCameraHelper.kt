package com.ralrevel.toc.module.orc.core

import android.app.Activity
import android.content.Context
import android.hardware.Camera
import android.util.Log
import android.view.Surface
import android.view.SurfaceHolder

/**
 * 扫码用的相机（android.hardware.Camera）：打开/关闭、预览、对焦、闪光灯
 */
@Suppress("DEPRECATION")
class VinCameraHelper private constructor() {

    private var cameraId = 0

    /** Opens the camera unless one is already open; null when it cannot be opened. */
    fun openCamera(id: Int, camera: Camera?): Camera? {
        if (camera != null) return camera
        cameraId = id
        return try {
            Camera.open(id)
        } catch (e: RuntimeException) {
            Log.e(TAG, "open camera failed", e)
            null
        }
    }

    /** Always null, for the caller to store. */
    fun closeCamera(camera: Camera?): Camera? {
        camera?.setPreviewCallback(null)
        camera?.stopPreview()
        camera?.release()
        return null
    }

    /** Degrees the preview must turn to stand upright for the display's rotation. */
    fun getPreviewAngle(displayRotation: Int): Int {
        val info = Camera.CameraInfo()
        Camera.getCameraInfo(cameraId, info)
        val degrees = when (displayRotation) {
            Surface.ROTATION_90 -> 90
            Surface.ROTATION_180 -> 180
            Surface.ROTATION_270 -> 270
            else -> 0
        }
        return (info.orientation - degrees + 360) % 360
    }

    /**
     * Picks the preview size closest to the screen's ratio and starts the preview with frames
     * going to callback. regions gets the recognition area: left, top, right, bottom of the
     * preview, the middle band (a wider, lower band for business licences).
     */
    fun startPreview(
        callback: Camera.PreviewCallback, holder: SurfaceHolder?, activity: Activity?, camera: Camera?,
        screenRatio: Float, regions: ArrayList<Int>, landscape: Boolean, previewAngle: Int, licenceMode: Boolean
    ) {
        if (camera == null || holder == null || activity == null) return
        try {
            val parameters = camera.parameters
            val size = parameters.supportedPreviewSizes
                ?.minByOrNull { Math.abs(it.width.toFloat() / it.height - screenRatio) }
            if (size != null) parameters.setPreviewSize(size.width, size.height)
            if (parameters.supportedFocusModes?.contains(Camera.Parameters.FOCUS_MODE_AUTO) == true) {
                parameters.focusMode = Camera.Parameters.FOCUS_MODE_AUTO
            }
            camera.parameters = parameters
            camera.setDisplayOrientation(if (landscape) 0 else previewAngle)
            camera.setPreviewDisplay(holder)
            camera.setPreviewCallback(callback)
            camera.startPreview()
            val width = size?.width ?: 0
            val height = size?.height ?: 0
            regions.clear()
            val band = if (licenceMode) height / 2 else height / 4
            regions.addAll(listOf(width / 10, (height - band) / 2, width * 9 / 10, (height + band) / 2))
        } catch (e: Exception) {
            Log.e(TAG, "start preview failed", e)
        }
    }

    fun autoFocus(camera: Camera?) {
        try {
            camera?.autoFocus(null)
        } catch (e: RuntimeException) {
            Log.e(TAG, "autoFocus failed", e)
        }
    }

    fun turnOnFlash(camera: Camera?) = setFlash(camera, Camera.Parameters.FLASH_MODE_TORCH)

    fun turnOffFlash(camera: Camera?) = setFlash(camera, Camera.Parameters.FLASH_MODE_OFF)

    private fun setFlash(camera: Camera?, mode: String) {
        val parameters = camera?.parameters ?: return
        if (parameters.supportedFlashModes?.contains(mode) != true) return
        parameters.flashMode = mode
        camera.parameters = parameters
    }

    companion object {
        private const val TAG = "VinCameraHelper"
        private val instance = VinCameraHelper()

        @JvmStatic
        fun getInstance(context: Context?): VinCameraHelper = instance
    }
}
