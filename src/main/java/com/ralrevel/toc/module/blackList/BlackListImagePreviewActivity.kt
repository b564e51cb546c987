/*
 * Shows one image full screen, taking its URL from the "img" extra, and closes at once if the
 * extra is missing. A PhotoView fills the window on a black background, and a tap anywhere closes
 * the screen. loadImage downloads and decodes the bitmap on a new background thread. It then hands
 * back to the UI thread to adjust zoom and display the image.
 */
package com.ralrevel.toc.module.blackList

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import com.privetor.activity.BaseActivity
import com.github.chrisbanes.photoview.PhotoView
import org.jetbrains.anko.matchParent
import java.io.IOException
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL
import kotlin.math.max

class BlackListImagePreviewActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // The fullscreen flag is added before the content view is set.
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        super.onCreate(savedInstanceState)
        val url = intent.getStringExtra("img") ?: kotlin.run {
            finish(); return
        }
        val photoView = PhotoView(this)
        setContentView(photoView, FrameLayout.LayoutParams(matchParent, matchParent))
        photoView.setBackgroundColor(Color.BLACK)
        photoView.setOnClickListener { finish() }
        loadImage(url, photoView)
    }

    fun loadImage(url: String, photoView: PhotoView) {
        var bitmap: Bitmap? = null
        Thread(Runnable {
            try {
                val aURL = URL(url)
                val conn = aURL.openConnection() as HttpURLConnection
                conn.doInput = true
                conn.connect()
                val `is` = conn.inputStream
                bitmap = BitmapFactory.decodeStream(`is`)
                `is`.close()
                // A stream that does not decode gives a null bitmap, and the view is left black
                // with no image.
                bitmap ?: return@Runnable
                photoView.post {
                    // Allow deeper zoom and crop when the view is wider than the image
                    if (photoView.width * 1f / photoView.height > bitmap!!.width * 1f / bitmap!!.height) {
                        // Example: in a 1080x1920 view with a 400x1000 bitmap, 0.5625 > 0.4, so
                        // maximumScale = max(1080, 400) * 2.5 / 400 = 6.75.
                        photoView.maximumScale = max(photoView.width, bitmap!!.width) * 2.5f / bitmap!!.width
                        photoView.scaleType = ImageView.ScaleType.CENTER_CROP

                    }
                }
                // Views may only be changed on the UI thread, so the bitmap is set through
                // runOnUiThread.
                runOnUiThread { photoView.setImageBitmap(bitmap) }
            } catch (e: MalformedURLException) {
                e.printStackTrace()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }).start()
    }
}
