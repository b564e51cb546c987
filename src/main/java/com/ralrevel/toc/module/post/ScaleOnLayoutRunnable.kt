/*
 * Runs after a PhotoView is laid out and compares the view's width-to-height ratio with the
 * bitmap's. When the image is relatively taller than the view, it crops to fill and raises the
 * maximum zoom.
 */
package com.ralrevel.toc.module.post

import android.graphics.Bitmap
import android.widget.ImageView
import com.github.chrisbanes.photoview.PhotoView
import kotlin.math.max

internal class ScaleOnLayoutRunnable(private val view: PhotoView,private val bitmap: Bitmap?) : Runnable {

    override  fun run() {
        // decodeFile returns null for files it cannot decode
        val bitmap = bitmap ?: return
        val viewRate = view.width * 1.0f / view.height
        val picRate = bitmap.width * 1.0f / bitmap.height
        if (viewRate > picRate) {
            // A view 1080 wide with a bitmap 500 wide gives fixWidth 2700 and a maximum scale of
            // 5.4.
            val fixWidth = max(view.width,bitmap.width) * 2.5f
            view.maximumScale = fixWidth / bitmap.width
            view.scaleType = ImageView.ScaleType.CENTER_CROP
        }


    }


}
