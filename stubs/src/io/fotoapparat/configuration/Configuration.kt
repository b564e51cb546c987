// Stand-in for Fotoapparat 2 (io.fotoapparat.configuration): the selectors a camera is set up with, and a
// change to some of them.
package io.fotoapparat.configuration

import io.fotoapparat.selector.AntiBandingModeSelector
import io.fotoapparat.selector.FlashSelector
import io.fotoapparat.selector.FocusModeSelector
import io.fotoapparat.selector.FpsRangeSelector
import io.fotoapparat.selector.ResolutionSelector
import io.fotoapparat.selector.SensorSensitivitySelector
import io.fotoapparat.selector.auto
import io.fotoapparat.selector.autoFocus
import io.fotoapparat.selector.continuousFocusPicture
import io.fotoapparat.selector.firstAvailable
import io.fotoapparat.selector.fixed
import io.fotoapparat.selector.highestFps
import io.fotoapparat.selector.highestResolution
import io.fotoapparat.selector.off

/**
 * Has no jpegQuality, exposureCompensation or frameProcessor, unlike Fotoapparat's
 * CameraConfiguration.
 */
data class CameraConfiguration(
    val flashMode: FlashSelector = off(),
    val focusMode: FocusModeSelector = firstAvailable(continuousFocusPicture(), autoFocus(), fixed()),
    val previewFpsRange: FpsRangeSelector = highestFps(),
    val antiBandingMode: AntiBandingModeSelector = auto(),
    val sensorSensitivity: SensorSensitivitySelector? = null,
    val pictureResolution: ResolutionSelector = highestResolution(),
    val previewResolution: ResolutionSelector = highestResolution()
)

/** The selectors to change; null keeps the current one. */
data class UpdateConfiguration(
    val flashMode: FlashSelector? = null,
    val focusMode: FocusModeSelector? = null
) {
    class Builder {
        private var flashMode: FlashSelector? = null
        private var focusMode: FocusModeSelector? = null

        fun flash(selector: FlashSelector): Builder = apply { flashMode = selector }

        fun focusMode(selector: FocusModeSelector): Builder = apply { focusMode = selector }

        /**
         * Only flash and focus mode can change here; Fotoapparat's UpdateConfiguration also covers
         * resolutions and fps range.
         */
        fun build(): UpdateConfiguration = UpdateConfiguration(flashMode, focusMode)
    }

    companion object {
        @JvmStatic
        fun builder(): Builder = Builder()
    }
}

internal fun CameraConfiguration.merge(update: UpdateConfiguration): CameraConfiguration = copy(
    flashMode = update.flashMode ?: flashMode,
    focusMode = update.focusMode ?: focusMode
)
