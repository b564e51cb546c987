/*
 * Shows a local image full screen, with the path taken from the file_path extra. A PhotoView fills
 * the window on black and closes the activity when tapped. After layout, ScaleOnLayoutRunnable may
 * raise its zoom limit.
 */
package com.ralrevel.toc.module.post

import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.view.WindowManager
import android.widget.FrameLayout
import com.bumptech.glide.Glide
import com.privetor.activity.BaseActivity
import com.github.chrisbanes.photoview.PhotoView
import org.jetbrains.anko.matchParent

class PostImagePreviewActivity : BaseActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        ///Make PhotoView large enough to span under status bar.
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        super.onCreate(savedInstanceState)
        val path = intent.getStringExtra("file_path")
        // Without a path there is nothing to show, so the activity closes before any view is
        // built.
        if (path == null) {
            finish()
            return
        }

        PhotoView(this).apply {
            val root = FrameLayout.LayoutParams(matchParent, matchParent)
            setContentView(this@apply, root)
            setBackgroundColor(Color.BLACK)
            setOnClickListener {
                finish()
            }

            Glide.with(this@PostImagePreviewActivity).load(path).into(this)
            var bitmap = BitmapFactory.decodeFile(path)
            // Posting runs the runnable after layout, so the view's width and height are known
            // when the scale is computed.
            post(ScaleOnLayoutRunnable(this,bitmap))
            setImageBitmap(bitmap)
        }
    }

}
