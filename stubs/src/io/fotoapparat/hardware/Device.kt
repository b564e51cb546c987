// Stand-in for Fotoapparat 2 (io.fotoapparat.hardware.Device): the cameras of the phone, the one the lens
// selector picked (selectedCameraDevice), and the configuration it is run with.
package io.fotoapparat.hardware

import android.hardware.Camera
import io.fotoapparat.characteristic.LensPosition
import io.fotoapparat.configuration.CameraConfiguration
import io.fotoapparat.configuration.UpdateConfiguration
import io.fotoapparat.configuration.merge
import io.fotoapparat.selector.LensPositionSelector
import kotlinx.coroutines.CompletableDeferred

class Device(lensPosition: LensPositionSelector, configuration: CameraConfiguration) {
    val cameras: List<CameraDevice> = (0 until Camera.getNumberOfCameras()).map { id ->
        val info = Camera.CameraInfo()
        Camera.getCameraInfo(id, info)
        val position = if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) LensPosition.Front else LensPosition.Back
        CameraDevice(id, position, info.orientation)
    }
    private val selectedCameraDevice = CompletableDeferred<CameraDevice>()
    var configuration: CameraConfiguration = configuration
        private set

    init {
        select(lensPosition)?.let { selectedCameraDevice.complete(it) }
    }

    fun select(lensPosition: LensPositionSelector): CameraDevice? {
        val position = lensPosition(cameras.map { it.lensPosition }) ?: return null
        return cameras.firstOrNull { it.lensPosition == position }
    }

    @Suppress("EXPERIMENTAL_API_USAGE")
    fun getSelectedCamera(): CameraDevice = if (selectedCameraDevice.isCompleted) {
        selectedCameraDevice.getCompleted()
    } else {
        throw IllegalStateException("No camera matches the lens position selector")
    }

    fun updateConfiguration(update: UpdateConfiguration) {
        configuration = configuration.merge(update)
    }
}
