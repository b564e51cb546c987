// Stand-in for Fotoapparat 2 (io.fotoapparat.parameter): the camera parameters selectors choose from, and the
// ScaleType and Zoom of a camera.
package io.fotoapparat.parameter

/** A picture or preview size in pixels. */
data class Resolution(val width: Int, val height: Int) {
    val area: Int get() = width * height
    val aspectRatio: Float get() = if (height == 0) 0f else width.toFloat() / height
}

/** A preview frame rate range, in frames per second times 1000, as android.hardware.Camera gives it. */
data class FpsRange(val min: Int, val max: Int)

sealed class Flash(internal val value: String) {
    object Off : Flash("off")
    object On : Flash("on")
    object Auto : Flash("auto")
    object AutoRedEye : Flash("red-eye")
    object Torch : Flash("torch")
}

sealed class FocusMode(internal val value: String) {
    object Fixed : FocusMode("fixed")
    object Infinity : FocusMode("infinity")
    object Macro : FocusMode("macro")
    object Auto : FocusMode("auto")
    object ContinuousFocusPicture : FocusMode("continuous-picture")
    object ContinuousFocusVideo : FocusMode("continuous-video")
    object Edof : FocusMode("edof")
}

sealed class AntiBandingMode(internal val value: String) {
    object Auto : AntiBandingMode("auto")
    object HZ50 : AntiBandingMode("50hz")
    object HZ60 : AntiBandingMode("60hz")
    object None : AntiBandingMode("off")
}

/** How the preview fills its view: cropped to fill it, or whole inside it. */
sealed class ScaleType {
    object CenterCrop : ScaleType()
    object CenterInside : ScaleType()
}

sealed class Zoom {
    object FixedZoom : Zoom()

    /** [maxZoom] is the highest zoom index; [zoomRatios] the magnification of each index, times 100. */
    data class VariableZoom(val maxZoom: Int, val zoomRatios: List<Int>) : Zoom()
}
