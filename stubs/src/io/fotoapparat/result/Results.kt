// Stand-in for Fotoapparat 2 (io.fotoapparat.result): results that arrive later from the camera thread, and
// the photo taken.
package io.fotoapparat.result

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import io.fotoapparat.parameter.Resolution
import java.io.File
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executors
import java.util.concurrent.Future

/** A JPEG as the camera gave it; turn it by -[rotationDegrees] to show it upright. */
class Photo(val encodedImage: ByteArray, val rotationDegrees: Int)

/** A decoded photo; turn it by -[rotationDegrees] to show it upright. */
data class BitmapPhoto(val bitmap: Bitmap, val rotationDegrees: Int)

class PendingResult<T> internal constructor(private val future: Future<T>) {

    fun <R> transform(transformer: (T) -> R): PendingResult<R> = PendingResult(pool.submit<R> { transformer(future.get()) })

    /** Gives the result, or null if it failed, to [callback] on the main thread. */
    fun whenAvailable(callback: (T?) -> Unit) {
        pool.execute {
            val result = try {
                future.get()
            } catch (e: ExecutionException) {
                e.cause?.printStackTrace()
                null
            }
            mainHandler.post { callback(result) }
        }
    }

    internal companion object {
        private val pool = Executors.newCachedThreadPool()
        private val mainHandler = Handler(Looper.getMainLooper())

        fun <T> fromFuture(future: Future<T>) = PendingResult(future)
    }
}

class PhotoResult internal constructor(private val pendingResult: PendingResult<Photo>) {

    /** Decodes the photo, scaled down toward the size [sizeTransformer] makes of the full one. */
    @JvmOverloads
    fun toBitmap(sizeTransformer: (Resolution) -> Resolution = { it }): PendingResult<BitmapPhoto> =
        pendingResult.transform { photo ->
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeByteArray(photo.encodedImage, 0, photo.encodedImage.size, bounds)
            val target = sizeTransformer(Resolution(bounds.outWidth, bounds.outHeight))
            var sample = 1
            while (target.width > 0 && bounds.outWidth / (sample * 2) >= target.width) sample *= 2
            val options = BitmapFactory.Options().apply { inSampleSize = sample }
            val decoded = BitmapFactory.decodeByteArray(photo.encodedImage, 0, photo.encodedImage.size, options)
                ?: throw IllegalStateException("The photo could not be decoded")
            val bitmap = if (target.width > 0 && target.height > 0 && decoded.width != target.width) {
                Bitmap.createScaledBitmap(decoded, target.width, target.height, true)
            } else {
                decoded
            }
            BitmapPhoto(bitmap, photo.rotationDegrees)
        }

    /** Writes the JPEG to [file]. */
    fun saveToFile(file: File): PendingResult<Unit> = pendingResult.transform { photo -> file.writeBytes(photo.encodedImage) }
}
