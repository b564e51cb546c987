/*
 * Loads an image into a MosaicView so the user can paint over it, then saves the edited result.
 * The "path" intent extra decides the source: paths starting with "http" are downloaded in the
 * background and assigned on the UI thread, while any other path is decoded from a file right
 * away. The recovery button clears the strokes and puts the originally loaded bitmap back. The
 * save button writes the mosaic bitmap to a new photo path and closes the activity.
 */
package com.ralrevel.toc.module.camera

import com.privetor.util.ImageUtils

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.widget.TextView
import com.privetor.activity.NewBaseActivity
import com.privetor.activity.R
import com.privetor.activity.comstoncamera.PhotoUtils
import com.privetor.component.MosaicView
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.uiThread

class MosaicActivity : NewBaseActivity() {
    override fun getLayoutResId(): Int {
        return R.layout.activity_mosaic
    }

    var path: String = ""

    override fun onContentReady() {
        setupTitleBar("马赛克", R.drawable.left_arrow, -1)
        val mosaicView = findViewById(R.id.mosaic_view) as MosaicView
        mosaicView.setStrokeWidth(60f)
    }

    override fun initData() {
        path = intent.getStringExtra("path")
        // Both click handlers capture this variable, so for a remote image it stays null until the
        // download finishes.
        var bitmap: Bitmap? = null
        if (path.startsWith("http")) {
            hideEmptyView()
            // Remote images are fetched in the background, then shown on the UI thread
            doAsync({
                // This first lambda is the error handler, which runs only if the download throws.
                dismissProgress()
                it.printStackTrace()
            }) {
                bitmap = ImageUtils.downloadBitmap(path)
                uiThread {
                    dismissProgress()
                    val mosaicView = findViewById(R.id.mosaic_view) as MosaicView
                    mosaicView.bitmap = bitmap
                    mosaicView.invalidate()
                }
            }
        } else {
            // Local files are decoded on the calling thread, not in the background.
            bitmap = BitmapFactory.decodeFile(path)
            val mosaicView = findViewById(R.id.mosaic_view) as MosaicView
            mosaicView.bitmap = bitmap
        }

        val tv_recovery = findViewById(R.id.tv_recovery) as TextView
        tv_recovery.onClick {
            val mosaicView = findViewById(R.id.mosaic_view) as MosaicView
            mosaicView.clear()
            mosaicView.bitmap = bitmap
        }
        val tv_save = findViewById(R.id.tv_save) as TextView
        tv_save.onClick {
            path = ImageUtils.createPhotoPath(this@MosaicActivity)
            val mosaicView = findViewById(R.id.mosaic_view) as MosaicView
            // RESULT_OK and the new path are returned only when saveBitmap gives a non-null
            // result, but finish runs either way. The path field is also overwritten here with the
            // output location.
            if (PhotoUtils.saveBitmap(mosaicView.getMosaicBitmap(), path, 100) != null)
                setResult(Activity.RESULT_OK, Intent().putExtra("path", path))
            finish()
        }
    }
}
