/*
 * Lets the user frame a head image read from the file path in the "imagePath" extra. The decoded
 * bitmap is shrunk to the screen size and shown in a ZoomImageView linked to a ShadeView overlay.
 * Confirm JPEG-encodes the ZoomImageView's shadeBitmap and returns the bytes as "bitmapArray" with
 * RESULT_OK. Cancel finishes without setting a result.
 */
package com.ralrevel.toc.module.mine

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.os.Bundle
import android.widget.TextView
import com.privetor.activity.BaseActivity
import com.privetor.activity.R
import com.ralrevel.toc.component.mine.ShadeView
import com.ralrevel.toc.component.mine.ZoomImageView
import org.jetbrains.anko.sdk25.coroutines.onClick
import java.io.ByteArrayOutputStream

class EditHeadActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_head_edit)
        val imagePath = intent.getStringExtra("imagePath")
        // decodeFile returns null for an unreadable or undecodable path, and passing that to
        // scaleBitmap's non-null parameter throws.
        val originBitmap = BitmapFactory.decodeFile(imagePath)
        val bitmap = scaleBitmap(originBitmap)
        findViewById<ZoomImageView>(R.id.zoom_image).setImageBitmap(bitmap)
        val shadeView = findViewById<ShadeView>(R.id.shade_view)
        val zoomImageView = findViewById<ZoomImageView>(R.id.zoom_image)
        shadeView.setZoomImageView(zoomImageView)

        findViewById<TextView>(R.id.tv_cancel).onClick {
            //取消
            finish()
        }
        findViewById<TextView>(R.id.tv_commit).onClick {

            //确定
            val bitmap = findViewById<ZoomImageView>(R.id.zoom_image).shadeBitmap
            // A null shadeBitmap makes the confirm tap do nothing and keeps the activity open.
            bitmap?.run {
                val stream = ByteArrayOutputStream()
                // Quality 100 is the encoder's highest setting.
                this.compress(Bitmap.CompressFormat.JPEG, 100, stream)
                val byteArr = stream.toByteArray()
                setResult(Activity.RESULT_OK,Intent().putExtra("bitmapArray",byteArr))
                finish()
            }
        }

    }

    // Scales the bitmap down so that its longer side fits the longer side of the screen
    private fun scaleBitmap(origin: Bitmap): Bitmap {
        val metrics = resources.displayMetrics
        val deviceMaxHw = Math.max(metrics.heightPixels, metrics.widthPixels)
        val maxHw = Math.max(origin.height, origin.width)
        val hw = maxHw - deviceMaxHw
        val matrix = Matrix()
        if (hw > 0) {
            // For example, a 1080x1920 screen gives 1920. A 4000x3000 image gives hw 2080 and a
            // ratio of 0.48, so the result is 1920x1440. Images no larger than the screen keep the
            // identity matrix.
            val scaleRatio = deviceMaxHw * 1.0f / maxHw
            matrix.setScale(scaleRatio, scaleRatio)
        }
        val newBM = Bitmap.createBitmap(origin, 0, 0, origin.width, origin.height, matrix, true)
        // createBitmap may return the source instance when nothing changes, so the source is
        // recycled only when a new bitmap was made.
        if (origin != newBM) {
            origin.recycle()
        }
        return newBM
    }
}
