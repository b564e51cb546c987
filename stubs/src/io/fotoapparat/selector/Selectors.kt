// Stand-in for Fotoapparat 2 (io.fotoapparat.selector): functions that pick one value out of what the camera
// offers, or null when nothing fits.
@file:JvmName("SelectorsKt")

package io.fotoapparat.selector

import io.fotoapparat.characteristic.LensPosition
import io.fotoapparat.parameter.AntiBandingMode
import io.fotoapparat.parameter.Flash
import io.fotoapparat.parameter.FocusMode
import io.fotoapparat.parameter.FpsRange
import io.fotoapparat.parameter.Resolution
import kotlin.math.abs

typealias ResolutionSelector = Iterable<Resolution>.() -> Resolution?
typealias FlashSelector = Iterable<Flash>.() -> Flash?
typealias FocusModeSelector = Iterable<FocusMode>.() -> FocusMode?
typealias LensPositionSelector = Iterable<LensPosition>.() -> LensPosition?
typealias FpsRangeSelector = Iterable<FpsRange>.() -> FpsRange?
typealias AntiBandingModeSelector = Iterable<AntiBandingMode>.() -> AntiBandingMode?
typealias SensorSensitivitySelector = Iterable<Int>.() -> Int?

/** The first selector that finds something. */
fun <T> firstAvailable(vararg functions: Iterable<T>.() -> T?): Iterable<T>.() -> T? = {
    functions.asSequence().map { it(this) }.firstOrNull { it != null }
}

private fun <T> single(value: T): Iterable<T>.() -> T? = { if (contains(value)) value else null }

fun highestResolution(): ResolutionSelector = { maxByOrNull { it.area } }

/** Applies [selector] to the sizes of 4:3 aspect ratio only. */
fun standardRatio(selector: ResolutionSelector, tolerance: Double = 0.1): ResolutionSelector = {
    filter { abs(it.aspectRatio - 4f / 3f) <= tolerance * 4 / 3 }.selector()
}

fun highestFps(): FpsRangeSelector = { maxWithOrNull(compareBy<FpsRange> { it.max }.thenBy { it.min }) }

fun continuousFocusPicture(): FocusModeSelector = single(FocusMode.ContinuousFocusPicture)

fun autoFocus(): FocusModeSelector = single(FocusMode.Auto)

fun fixed(): FocusModeSelector = single(FocusMode.Fixed)

fun off(): FlashSelector = single(Flash.Off)

fun on(): FlashSelector = single(Flash.On)

fun torch(): FlashSelector = single(Flash.Torch)

fun back(): LensPositionSelector = single(LensPosition.Back)

fun front(): LensPositionSelector = single(LensPosition.Front)

fun auto(): AntiBandingModeSelector = single(AntiBandingMode.Auto)

fun highestSensorSensitivity(): SensorSensitivitySelector = { maxOrNull() }
