// Stand-in for Fotoapparat 2 (io.fotoapparat.Fotoapparat and FotoapparatBuilder): drives android.hardware.Camera
// on its own thread: previews into a CameraView, takes pictures and hands the photo back as a PhotoResult.
package io.fotoapparat

import android.content.Context
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.view.Surface
import android.view.WindowManager
import io.fotoapparat.capability.Capabilities
import io.fotoapparat.configuration.CameraConfiguration
import io.fotoapparat.configuration.UpdateConfiguration
import io.fotoapparat.exception.camera.CameraException
import io.fotoapparat.hardware.Device
import io.fotoapparat.parameter.ScaleType
import io.fotoapparat.result.PendingResult
import io.fotoapparat.result.PhotoResult
import io.fotoapparat.selector.FocusModeSelector
import io.fotoapparat.selector.LensPositionSelector
import io.fotoapparat.selector.back
import io.fotoapparat.selector.firstAvailable
import io.fotoapparat.selector.front
import io.fotoapparat.view.CameraView
import io.fotoapparat.view.FocusView
import java.util.concurrent.Executors

class Fotoapparat @JvmOverloads constructor(
    private val context: Context,
    private val view: CameraView,
    private val focusView: FocusView? = null,
    private val lensPosition: LensPositionSelector = firstAvailable(back(), front()),
    private val scaleType: ScaleType = ScaleType.CenterCrop,
    cameraConfiguration: CameraConfiguration = CameraConfiguration(),
    private val cameraErrorCallback: (CameraException) -> Unit = {}
) {
    private val device = Device(lensPosition, cameraConfiguration)
    private val executor = Executors.newSingleThreadExecutor()
    private val mainHandler = Handler(Looper.getMainLooper())
    @Volatile
    private var started = false

    init {
        view.setScaleType(scaleType)
        focusView?.setFocalPointListener { x, y -> focusOn(x, y) }
    }

    /** Whether the phone has a camera the selector picks. */
    fun isAvailable(selector: LensPositionSelector): Boolean = device.select(selector) != null

    /** Opens the camera, and starts the preview once the view's surface is ready. */
    fun start() {
        started = true
        execute {
            val camera = device.getSelectedCamera()
            camera.open()
            camera.updateParameters(device.configuration)
            view.onSurfaceTexture { texture ->
                val screenDegrees = screenDegrees()
                execute {
                    if (started) {
                        val orientation = camera.setDisplaySurface(texture, screenDegrees)
                        camera.previewResolution?.let { view.setPreviewResolution(it, rotated = orientation % 180 != 0) }
                        camera.startPreview()
                    }
                }
            }
        }
    }

    fun stop() {
        started = false
        execute {
            val camera = device.getSelectedCamera()
            camera.stopPreview()
            camera.close()
        }
    }

    fun takePicture(): PhotoResult = PhotoResult(PendingResult.fromFuture(executor.submit<io.fotoapparat.result.Photo> {
        device.getSelectedCamera().takePhoto()
    }))

    fun getCapabilities(): PendingResult<Capabilities> =
        PendingResult.fromFuture(executor.submit<Capabilities> { device.getSelectedCamera().getCapabilities() })

    /** Changes some selectors; an open camera is set up again at once. */
    fun updateConfiguration(update: UpdateConfiguration) {
        // Returns nothing, where Fotoapparat's updateConfiguration returns a Future the caller can
        // wait on.
        device.updateConfiguration(update)
        if (started) {
            execute { device.getSelectedCamera().updateParameters(device.configuration) }
        }
    }

    /** [zoomLevel] from 0 (none) to 1 (the most the camera has). */
    fun setZoom(zoomLevel: Float) {
        execute { device.getSelectedCamera().setZoom(zoomLevel) }
    }

    private fun focusOn(x: Float, y: Float) {
        if (!started) return
        val cx = (x * 2000 - 1000).toInt()
        val cy = (y * 2000 - 1000).toInt()
        val area = Rect((cx - 100).coerceIn(-1000, 800), (cy - 100).coerceIn(-1000, 800), 0, 0)
        area.right = area.left + 200
        area.bottom = area.top + 200
        execute { device.getSelectedCamera().focusOn(area) }
    }

    @Suppress("DEPRECATION")
    private fun screenDegrees(): Int {
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        return when (windowManager.defaultDisplay.rotation) {
            Surface.ROTATION_90 -> 90
            Surface.ROTATION_180 -> 180
            Surface.ROTATION_270 -> 270
            else -> 0
        }
    }

    private fun execute(action: () -> Unit) {
        executor.execute {
            try {
                action()
            } catch (e: Exception) {
                val error = e as? CameraException ?: CameraException("Camera operation failed", e)
                mainHandler.post { cameraErrorCallback(error) }
            }
        }
    }

    companion object {
        @JvmStatic
        fun with(context: Context): FotoapparatBuilder = FotoapparatBuilder(context)
    }
}

/** Builds a Fotoapparat step by step. */
class FotoapparatBuilder internal constructor(private val context: Context) {
    private var view: CameraView? = null
    private var configuration = CameraConfiguration()

    fun into(view: CameraView): FotoapparatBuilder = apply { this.view = view }

    fun focusMode(selector: FocusModeSelector): FotoapparatBuilder = apply { configuration = configuration.copy(focusMode = selector) }

    /**
     * Only the view and focus mode carry over; lens position, scale type, focus view and error
     * callback stay at their constructor defaults, unlike Fotoapparat's builder, which can set
     * each.
     */
    fun build(): Fotoapparat = Fotoapparat(
        context = context,
        view = view ?: throw IllegalStateException("CameraView is mandatory."),
        cameraConfiguration = configuration
    )
}
