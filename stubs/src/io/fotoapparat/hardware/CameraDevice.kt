// Stand-in for Fotoapparat 2 (io.fotoapparat.hardware.CameraDevice): one android.hardware.Camera, opened, set up
// from the configuration's selectors, previewing and taking pictures. Runs on the camera thread.
package io.fotoapparat.hardware

import android.graphics.Rect
import android.graphics.SurfaceTexture
import android.hardware.Camera
import io.fotoapparat.capability.Capabilities
import io.fotoapparat.characteristic.LensPosition
import io.fotoapparat.configuration.CameraConfiguration
import io.fotoapparat.parameter.AntiBandingMode
import io.fotoapparat.parameter.Flash
import io.fotoapparat.parameter.FocusMode
import io.fotoapparat.parameter.FpsRange
import io.fotoapparat.parameter.Resolution
import io.fotoapparat.parameter.Zoom
import io.fotoapparat.result.Photo
import java.util.concurrent.CountDownLatch
import kotlin.math.roundToInt

class CameraDevice(val cameraId: Int, val lensPosition: LensPosition, private val sensorOrientation: Int) {
    private lateinit var camera: Camera
    private var cachedCameraParameters: Camera.Parameters? = null
    private var displayDegrees = 0
    var previewResolution: Resolution? = null
        private set

    private var opened = false

    fun open() {
        camera = Camera.open(cameraId)
        cachedCameraParameters = null
        opened = true
    }

    /** Releases the camera; nothing to do if it is not open. */
    fun close() {
        if (opened) {
            opened = false
            camera.release()
        }
    }

    private fun parameters(): Camera.Parameters = cachedCameraParameters ?: camera.parameters.also { cachedCameraParameters = it }

    fun getCapabilities(): Capabilities {
        val p = parameters()
        return Capabilities(
            zoom = if (p.isZoomSupported) Zoom.VariableZoom(p.maxZoom, p.zoomRatios ?: emptyList()) else Zoom.FixedZoom,
            flashModes = (p.supportedFlashModes ?: listOf("off")).mapNotNull { mode ->
                listOf(Flash.Off, Flash.On, Flash.Auto, Flash.AutoRedEye, Flash.Torch).firstOrNull { it.value == mode }
            }.toSet(),
            focusModes = (p.supportedFocusModes ?: emptyList()).mapNotNull { mode ->
                listOf(FocusMode.Fixed, FocusMode.Infinity, FocusMode.Macro, FocusMode.Auto, FocusMode.ContinuousFocusPicture,
                    FocusMode.ContinuousFocusVideo, FocusMode.Edof).firstOrNull { it.value == mode }
            }.toSet(),
            previewFpsRanges = (p.supportedPreviewFpsRange ?: emptyList()).map { FpsRange(it[0], it[1]) }.toSet(),
            antiBandingModes = (p.supportedAntibanding ?: emptyList()).mapNotNull { mode ->
                listOf(AntiBandingMode.Auto, AntiBandingMode.HZ50, AntiBandingMode.HZ60, AntiBandingMode.None).firstOrNull { it.value == mode }
            }.toSet(),
            sensorSensitivities = (p.get("iso-values") ?: "").split(",").mapNotNull { it.trim().removePrefix("ISO").toIntOrNull() }.toSet(),
            pictureResolutions = (p.supportedPictureSizes ?: emptyList()).map { Resolution(it.width, it.height) }.toSet(),
            previewResolutions = (p.supportedPreviewSizes ?: emptyList()).map { Resolution(it.width, it.height) }.toSet()
        )
    }

    /** Sets the camera up with what the configuration's selectors pick from its capabilities. */
    fun updateParameters(configuration: CameraConfiguration) {
        val capabilities = getCapabilities()
        val p = parameters()
        configuration.flashMode(capabilities.flashModes)?.let { p.flashMode = it.value }
        configuration.focusMode(capabilities.focusModes)?.let { p.focusMode = it.value }
        configuration.previewFpsRange(capabilities.previewFpsRanges)?.let { p.setPreviewFpsRange(it.min, it.max) }
        configuration.antiBandingMode(capabilities.antiBandingModes)?.let { p.antibanding = it.value }
        configuration.sensorSensitivity?.invoke(capabilities.sensorSensitivities)?.let { p.set("iso", it) }
        configuration.pictureResolution(capabilities.pictureResolutions)?.let { p.setPictureSize(it.width, it.height) }
        configuration.previewResolution(capabilities.previewResolutions)?.let {
            p.setPreviewSize(it.width, it.height)
            previewResolution = it
        }
        camera.parameters = p
        cachedCameraParameters = p
    }

    /** Previews into [texture], turned to suit a screen rotated by [screenDegrees]; returns the preview's turn. */
    fun setDisplaySurface(texture: SurfaceTexture, screenDegrees: Int): Int {
        displayDegrees = screenDegrees
        val orientation = if (lensPosition == LensPosition.Front) {
            (360 - (sensorOrientation + screenDegrees) % 360) % 360
        } else {
            (sensorOrientation - screenDegrees + 360) % 360
        }
        camera.setDisplayOrientation(orientation)
        camera.setPreviewTexture(texture)
        return orientation
    }

    fun startPreview() = camera.startPreview()

    fun stopPreview() {
        if (opened) camera.stopPreview()
    }

    fun setZoom(level: Float) {
        val p = parameters()
        if (p.isZoomSupported) {
            p.zoom = (level * p.maxZoom).roundToInt()
            camera.parameters = p
        }
    }

    /** Focuses on [area] (in the camera's -1000..1000 coordinates) where the camera can. */
    fun focusOn(area: Rect) {
        val p = parameters()
        if (p.maxNumFocusAreas > 0 && p.supportedFocusModes?.contains("auto") == true) {
            camera.cancelAutoFocus()
            p.focusAreas = listOf(Camera.Area(area, 1000))
            p.focusMode = "auto"
            camera.parameters = p
            camera.autoFocus(null)
        }
    }

    /** Takes a picture, waits for its JPEG, and restarts the preview. */
    fun takePhoto(): Photo {
        val latch = CountDownLatch(1)
        var jpeg: ByteArray? = null
        camera.takePicture(null, null) { data, _ ->
            jpeg = data
            latch.countDown()
        }
        latch.await()
        camera.startPreview()
        val clockwise = if (lensPosition == LensPosition.Front) {
            (sensorOrientation + displayDegrees) % 360
        } else {
            (sensorOrientation - displayDegrees + 360) % 360
        }
        return Photo(jpeg ?: ByteArray(0), (360 - clockwise) % 360)
    }
}
