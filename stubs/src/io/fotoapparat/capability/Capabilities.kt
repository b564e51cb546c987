// Stand-in for Fotoapparat 2 (io.fotoapparat.capability.Capabilities): what the opened camera supports.
package io.fotoapparat.capability

import io.fotoapparat.parameter.AntiBandingMode
import io.fotoapparat.parameter.Flash
import io.fotoapparat.parameter.FocusMode
import io.fotoapparat.parameter.FpsRange
import io.fotoapparat.parameter.Resolution
import io.fotoapparat.parameter.Zoom

/**
 * Lacks fields Fotoapparat's Capabilities has, such as canSmoothZoom, maxFocusAreas and
 * jpegQualityRange.
 */
data class Capabilities(
    val zoom: Zoom,
    val flashModes: Set<Flash>,
    val focusModes: Set<FocusMode>,
    val previewFpsRanges: Set<FpsRange>,
    val antiBandingModes: Set<AntiBandingMode>,
    val sensorSensitivities: Set<Int>,
    val pictureResolutions: Set<Resolution>,
    val previewResolutions: Set<Resolution>
)
