// Stand-in for Fotoapparat 2 (io.fotoapparat.exception.camera.CameraException): a camera that failed to open or work.
package io.fotoapparat.exception.camera

class CameraException(message: String, cause: Throwable? = null) : RuntimeException(message, cause)
