// Stand-in for Fotoapparat 2 (io.fotoapparat.characteristic.LensPosition): which way a camera faces.
package io.fotoapparat.characteristic

sealed class LensPosition {
    object Front : LensPosition()
    object Back : LensPosition()
    object External : LensPosition()
}
