/*
 * Wraps a Fotoapparat camera in a FrameLayout: a CameraView fills the layout, a FocusView sits
 * inside it, and the Fotoapparat instance built in init drives both. startCamera starts the
 * preview, reads the maximum zoom into fps and starts a background reflection lookup that stores
 * the library's internal camera device once one is selected. getCamera, getParameters and
 * setParameters read that device lazily and return null until it exists. Pinch gestures pass
 * through a ScaleGestureDetector into applyPinchZoom, which keeps the current zoom in zoomBase.
 */
package com.ralrevel.toc.component.camera

import android.content.Context
import android.hardware.Camera
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.widget.FrameLayout

import io.fotoapparat.Fotoapparat
import io.fotoapparat.parameter.ScaleType
import io.fotoapparat.selector.auto
import io.fotoapparat.selector.standardRatio
import io.fotoapparat.selector.highestFps
import io.fotoapparat.selector.highestResolution
import io.fotoapparat.selector.firstAvailable
import io.fotoapparat.selector.highestSensorSensitivity
import io.fotoapparat.view.CameraView
import io.fotoapparat.view.FocusView

import java.lang.reflect.Field
import java.util.HashMap

import kotlin.ReplaceWith

import kotlinx.coroutines.CompletableDeferred

import org.jetbrains.anko.doAsync

/**
 * 照相机控件
 */
class CameraLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    private val TAG = "CameraLayout"
    /**
     * Caches Class objects by name so repeated lookups skip Class.forName. The background lookup
     * and the getters share it.
     */
    private val classCache = HashMap<String, Class<*>>()
    /**
     * Caches accessible Field objects under "className#fieldName".
     */
    private val fieldCache = HashMap<String, Field>()
    val cameraView: CameraView
    val focusView:FocusView

    /**
     * Holds the maximum zoom read in startCamera, or -1 until then. applyPinchZoom uses 1/fps as
     * its smallest zoom step, or 1/60 when this is unset.
     */
    private var fps: Int = -1
    /**
     * Current zoom in the range 0 to 1, as last passed to setZoom; 0 means not zoomed.
     */
    private var zoomBase: Float = 0f
    private var deviceObject: Any? = null
    /**
     * Set from the deferred's completion callback, not from the calling thread.
     */
    private var cameraDevice: Any? = null
    private var camera: Camera? = null
    private var parameters: Camera.Parameters? = null
    /**
     * Replaced only through replaceFotoapparat.
     */
    var fotoapparat:Fotoapparat
        private set
    /**
     * 初始化CameraView
     */
    init {
        cameraView = CameraView(context, attrs, defStyleAttr)
        addView(cameraView, LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT
        ))

        focusView = FocusView(context, attrs, defStyleAttr)
        // The focus view goes inside the camera view, so it overlays the preview.
        cameraView.addView(focusView,LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT
        ))
        // Picks the highest standard-ratio preview and picture resolution and the highest fps
        // range. Focus mode is the first supported of continuous-picture, auto or fixed, and flash
        // starts off if that is supported.
        val configuration = io.fotoapparat.configuration.CameraConfiguration(
            previewResolution = standardRatio(highestResolution()),
            pictureResolution = standardRatio(highestResolution()),
            previewFpsRange = highestFps(),
            focusMode = firstAvailable(io.fotoapparat.selector.continuousFocusPicture(), io.fotoapparat.selector.autoFocus(), io.fotoapparat.selector.fixed()),
            flashMode = firstAvailable(io.fotoapparat.selector.off(), io.fotoapparat.selector.torch()),
            antiBandingMode = auto(),
            sensorSensitivity = highestSensorSensitivity()
        )
        // Uses the back lens. Camera errors are only printed.
        fotoapparat = Fotoapparat(
            context = context,
            focusView = focusView,
            view = cameraView,
            scaleType = ScaleType.CenterCrop,
            lensPosition = io.fotoapparat.selector.back(),
            cameraConfiguration = configuration,
            cameraErrorCallback = { it.printStackTrace() }
        )
    }

    /**
     * 通过反射在后台取得 Fotoapparat 内部的设备对象
     */
    private fun initDeviceFields() {
        // Stops once both objects are found; if only deviceObject is set, the lookup runs again.
        if (deviceObject != null && cameraDevice != null) return
        doAsync {

            val deviceField = findField(Fotoapparat::class.java.name, "device")
            deviceObject = deviceField.get(fotoapparat)

            val deviceClass = findClass("io.fotoapparat.hardware.Device")
            val selectedCameraDeviceField = findField(deviceClass.name, "selectedCameraDevice")
            // The deferred completes when the library selects a camera. invokeOnCompletion runs at
            // once if it is already complete, and the device is stored only when completion had no
            // error.
            val selectedCameraDevice = selectedCameraDeviceField.get(deviceObject) as CompletableDeferred<*>?
            selectedCameraDevice?.let { d ->
                d.invokeOnCompletion { cause -> if (cause == null) cameraDevice = d.getCompleted() }
            }
        }
    }

    fun getCamera():Camera? {
        if (camera == null) {
            // Returns null until the background lookup has stored the device. A failed read leaves
            // camera null, so the next call tries again.
            if (cameraDevice == null) return null
            try {
                val cameraField = findField(
                    "io.fotoapparat.hardware.CameraDevice", "camera"
                )
                camera = cameraField.get(cameraDevice) as Camera?
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return camera
    }
   fun getParameters():Camera.Parameters? {
        if (parameters == null && cameraDevice != null) {
            try {
                val parametersField = findField(
                    "io.fotoapparat.hardware.CameraDevice", "cachedCameraParameters"
                )
                parameters = parametersField.get(cameraDevice) as Camera.Parameters?
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // When the library's cached parameters can't be read, this falls back to asking the Camera
        // itself.
        return parameters ?: getCamera()?.parameters
    }
   fun setParameters( parameters: Camera.Parameters) {
        // Writes to the Camera first, then to the library's cached copy so both hold the same
        // object.
        getCamera()?.parameters = parameters
        if (cameraDevice != null) {
            try {
                val parametersField = findField(
                    "io.fotoapparat.hardware.CameraDevice", "cachedCameraParameters"
                )
                parametersField.set(cameraDevice, parameters)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 按缩放手势调整变焦，变焦改变时返回 true
     */
    private fun applyPinchZoom(scale: Float): Boolean {
        // For example, with fps 30 the step is about 0.033. The first pinch out with factor 1.1
        // sets zoomBase to 0.033 and zoom to about 0.037. A pinch in with factor 0.9 from 0.033
        // gives 0.03, below one step, so zoom goes to 0.
        val base = 1f / (if (fps <= 0) 60 else fps).toFloat()
        // Without this seed, zoomBase times the scale would stay 0 and an unzoomed view could
        // never zoom in.
        if (zoomBase == 0f && scale > 1f) {
            zoomBase = base
        }
        var newZoom = Math.min(1f, Math.max(0f, zoomBase * scale))
        if (newZoom < base) {
            newZoom = 0f
        }

        val changed = newZoom != zoomBase
        if (changed) {
            this.fotoapparat.setZoom(newZoom)
            zoomBase = newZoom
        }
        // True (zoom changed) makes the detector measure the next factor from this event. False
        // lets small spreads keep accumulating until they add up to one zoom step.
        return changed
    }

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector?): Boolean {
            return applyPinchZoom(detector?.scaleFactor ?: 1f)
        }
    })
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Because of &&, children receive the event only when the detector call returns true.
        return scaleDetector.onTouchEvent(ev) && super.dispatchTouchEvent(ev)
    }
    fun startCamera(){
        fotoapparat.start()
        // The lookup only registers on the deferred, so it may finish after the preview starts.
        initDeviceFields()
        // If the camera reports a fixed zoom, fps stays -1 and the default 1/60 step is used.
        if(fps<=0){
            fotoapparat.getCapabilities().transform { caps-> caps.zoom }
                .whenAvailable { resolution ->
                    val r = resolution as? io.fotoapparat.parameter.Zoom.VariableZoom ?: return@whenAvailable
                    fps = r.maxZoom
                }
        }
    }
    fun stopCamera(){
        fotoapparat.stop()
    }
    @Deprecated(replaceWith = ReplaceWith("openFlash1"),message = "调用后闪光灯直接打开")
    fun openFlash(){
        // Sets the flash to torch, which lights it immediately.
        fotoapparat.updateConfiguration(io.fotoapparat.configuration.UpdateConfiguration.builder().flash(io.fotoapparat.selector.torch()).build())
    }

    fun enableAutoFocus(){
        // Changes only the flash mode, to on.
        fotoapparat.updateConfiguration(io.fotoapparat.configuration.UpdateConfiguration.builder().flash(io.fotoapparat.selector.on()).build())
    }

    fun enableAutoFlash(){
        // Changes only the flash mode, to off.
        fotoapparat.updateConfiguration(io.fotoapparat.configuration.UpdateConfiguration.builder().flash(io.fotoapparat.selector.off()).build())
    }

    /**
     *  拍照
     */
    fun takePhoto(): io.fotoapparat.result.PhotoResult {
        return fotoapparat.takePicture()
    }

    fun replaceFotoapparat(fotoapparat: Fotoapparat) {
        // Only the reference changes. Later calls such as startCamera, zooming and takePhoto go to
        // the new instance.
        this.fotoapparat = fotoapparat
    }

    private fun findClass(name: String): Class<*> { // 获取class
        var clazz = classCache[name]
        if (clazz == null) {
            // Class.forName throws if the class is absent, and this method does not catch it.
            clazz = Class.forName(name)
            classCache[name] = clazz
        }
        return clazz!!
    }
    private fun findField(className: String, filename: String):Field { // 获取field并且设置accessible
        val key = className + "#" + filename
        var field: Field? = fieldCache[key]
        if (field == null) {
            val clazz = findClass(className)
            // getDeclaredField searches only the named class, not its superclasses, and throws
            // NoSuchFieldException when the field is missing. Setting it accessible lets private
            // fields be read and written.
            field = clazz.getDeclaredField(filename)
            field.isAccessible =true
            fieldCache[key] = field
        }
        return field!!
    }
}
