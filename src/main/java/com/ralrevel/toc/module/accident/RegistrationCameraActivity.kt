/*
 * A screen that takes photos with the camera view or picks one from the album, and returns the
 * file paths as the "result_pics" list with RESULT_OK. It switches between camera mode and preview
 * mode, and capturedBitmap being non-null marks preview. A capture is scaled down, rotated, then
 * written on a pool thread. Its path waits in pendingPhotoPaths until the write reports back on
 * the UI thread, and only then moves to photoPaths. A retake removes the path first, and the late
 * callback then drops it. The "max" extra caps how many paths are returned.
 */
package com.ralrevel.toc.module.accident

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Matrix
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager

import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat

import com.privetor.activity.BottomActivity
import com.privetor.activity.R
import com.privetor.activity.comstoncamera.AlbumDetailActivity
import com.privetor.activity.comstoncamera.AlbumLoader
import com.privetor.activity.comstoncamera.PhotoUtils
import com.privetor.util.CommonUtils
import com.privetor.util.FileUtil
import com.privetor.util.ImageUtils
import com.privetor.util.ThreadPoolUtils
import com.ralrevel.toc.util.cancelActivity
import com.ralrevel.toc.util.hide
import com.ralrevel.toc.util.setThrottledClickListener
import com.ralrevel.toc.util.subscribeBindActivity
import com.branerio.imui.ui.show
import com.branerio.result.startActivityWithResult

import io.fotoapparat.result.transformer.scaled
import io.fotoapparat.result.BitmapPhoto

import kotlinx.android.synthetic.main.activity_accident_camera.*

import org.jetbrains.anko.sdk25.coroutines.onClick

import java.io.File

import kotlin.math.max
import kotlin.math.min

class RegistrationCameraActivity : BottomActivity() {

    /**
     * Tracks which flash icon is shown; each click flips it.
     */
    private var flashOn = false
    /**
     * Clamped in onCreate and advanced by tv_next; checkCanAddMore compares it with maxCount.
     */
    private var currentIndex = 0

    /**
     * Non-null while a photo is previewed; onStart and onStop read it to pick the mode to show.
     */
    private var capturedBitmap: Bitmap? = null

    private var currentPhotoPath: String? = null
    private val photoPaths = ArrayList<String>()
    /**
     * Captures whose file write has not yet reported back; removing a path here makes
     * saveBitmapInBackground ignore that write.
     */
    private val pendingPhotoPaths = HashSet<String>()
    /**
     * Set by the confirm button when writes are still pending, so the last finished write ends the
     * screen.
     */
    private var finishWhenSaved = false
    /**
     * Read lazily so the intent is only consulted on first use; it defaults to 1.
     */
    private val maxCountLazy = lazy { intent.getIntExtra("max", 1) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        rootLayout.removeView(titleBar)
        statusBarView.setBackgroundColor(Color.BLACK)
        setContentView(R.layout.activity_accident_camera)

        // With max 3, an index of 5 becomes min(5, 2) = 2, and -1 becomes 0.
        currentIndex = min(max(intent.getIntExtra("index", 0), 0), maxCount - 1)
        initCameraMode()

        flash_light.onClick {
            flashOn = if (flashOn) {
                ViewCompat.setBackground(
                    flash_light,
                    ContextCompat.getDrawable(
                        this@RegistrationCameraActivity,
                        R.drawable.ic_photograph_flashlight_close
                    )
                )
                camera_view.enableAutoFlash()
                false
            } else {
                ViewCompat.setBackground(
                    flash_light,
                    ContextCompat.getDrawable(
                        this@RegistrationCameraActivity,
                        R.drawable.ic_photograph_flashlight_open
                    )
                )
                camera_view.enableAutoFocus()
                true
            }
        }

        back.onClick {
            if (photoPaths.isNotEmpty()) {
                finishWithResult(photoPaths)
            } else {
                finish()
            }
        }
        camera.setOnClickListener {
            // The button stays disabled until the capture callback runs, so only one capture is in
            // flight.
            camera.isEnabled = false
            // The photo is delivered as a bitmap scaled to a quarter of its width and height.
            camera_view.takePhoto()
                .toBitmap(scaled(0.25f))
                .whenAvailable {
                    processCapture(it)
                    camera.isEnabled = true
                }
        }
        re_camere.setThrottledClickListener {
            // A retake forgets the current path in both collections, so a write still running is
            // not added to the results.
            currentPhotoPath?.let {
                photoPaths.remove(it)
                pendingPhotoPaths.remove(it)
            }
            resetCameraView()
        }
        album.setThrottledClickListener {
            //打开相册
            startActivityWithResult<AlbumDetailActivity>("mode" to "single", "maxindex" to 1)
                .subscribe({
                    val loader = AlbumLoader.getInstance(applicationContext)
                    val paths = loader.getAllPaths()
                    // An empty or missing selection returns with the screen unchanged.
                    if (paths == null || paths.size == 0) return@subscribe
                    var photoPath = paths[0]
                    Log.d("photoPath", photoPath)
                    if (CommonUtils.isNullOrNullString(photoPath)) return@subscribe
                    re_camere.text = "重新上传"
                    currentPhotoPath = photoPath
                    photoPaths.add(photoPath)
                    capturedBitmap = ImageUtils.decodeFile(File(photoPath))
                    temp_img.setImageBitmap(capturedBitmap)
                    showPreviewMode()
                    // The shared AlbumLoader lists are cleared after use, so a later pick does not
                    // see this selection again.
                    AlbumLoader.getInstance(applicationContext).getSelectedPaths().clear()
                    AlbumLoader.getInstance(applicationContext).getAllPaths().clear()
                    // In single-photo mode the picked path is returned at once.
                    if (maxCount == 1) finishWithResult(photoPaths)
                }, { it.printStackTrace() })
                .subscribeBindActivity(this)
        }
        sure.setThrottledClickListener {
            // A confirm while a capture is still being written returns once it is saved.
            finishWhenSaved = pendingPhotoPaths.isNotEmpty()
            if (!finishWhenSaved) finishWithResult(photoPaths)
        }

        tv_next.setThrottledClickListener {
            // With maxCount 3 and currentIndex 2, 2 + 1 >= 3, so a toast is shown and the index
            // stays.
            if (!checkCanAddMore()) return@setThrottledClickListener
            currentIndex++
            resetCameraView()
        }
    }

    private fun checkCanAddMore(): Boolean {
        return if (currentIndex + 1 >= maxCount) {
            showToast("最多只能添加${maxCount}张图片")
            false
        } else {
            true
        }
    }

    private fun resetCameraView() {
        // Clearing the bitmap makes onStart show camera mode again, and a deferred confirm is
        // cancelled.
        finishWhenSaved = false
        capturedBitmap = null
        camera_view.startCamera()
        showCameraMode()
    }

    private fun finishWithResult(list: ArrayList<String>) {
        setResult(Activity.RESULT_OK, Intent().apply {
            // Keeps only the first maxCount paths; with 4 paths and max 3, the first 3 are
            // returned.
            val results =
                if (list.size > maxCount) ArrayList(list.subList(0, maxCount)) else list
            putStringArrayListExtra("result_pics", results)
        })
        finish()
    }

    private fun initCameraMode() {
        showCameraMode()
    }

    private fun showCameraMode() {
        temp_img.hide()
        camera_view.show()
        temp_img.setImageBitmap(null)
        album.show()
        camera.show()
        sure.hide()
        re_camere.hide()
        index_img.show()
        tv_next.hide()
        flash_light.show()
    }

    private fun showPreviewMode() {
        camera_view.hide()
        temp_img.show()
        album.hide()
        camera.hide()
        sure.show()
        re_camere.show()
        index_img.hide()
        tv_next.show()
        flash_light.hide()
    }

    override fun onStart() {
        super.onStart()
        // The camera restarts on every start, but camera mode is shown only when no photo is being
        // previewed.
        camera_view.startCamera()
        if (capturedBitmap == null) {
            showCameraMode()
        }
    }

    override fun onStop() {
        super.onStop()
        // A previewed photo keeps the preview layout while the camera is stopped.
        if (capturedBitmap != null) {
            showPreviewMode()
        }
        camera_view.stopCamera()
    }

    override fun onDestroy() {
        cancelActivity()
        super.onDestroy()
    }

    override fun onClick(v: View?) {

    }

    override fun loadData() {
    }

    override fun refreshData() {
    }

    private fun processCapture(it: BitmapPhoto?) {
        // A missing photo leaves the screen in camera mode; the caller still re-enables the
        // button.
        if (it == null) return
        val matrix = Matrix().apply {
            // Rotating by the negative of the reported rotation turns the bitmap upright.
            setRotate(-it.rotationDegrees.toFloat())
        }
        capturedBitmap = Bitmap.createBitmap(it.bitmap, 0, 0, it.bitmap.width, it.bitmap.height, matrix, false)
        currentPhotoPath = createPhotoFile().absolutePath
        // The path is held as pending while the file itself is written on a pool thread.
        pendingPhotoPaths.add(currentPhotoPath!!)
        capturedBitmap?.let { bitmap ->
            saveBitmapInBackground(bitmap, currentPhotoPath!!)
        }
        showPreviewMode()
        camera_view.stopCamera()
        temp_img.setImageBitmap(capturedBitmap)
        re_camere.text = "重拍"
    }

    /**
     * 保存Bitmap到文件
     *
     * @param bm   图片
     * @param path 文件路径
     */
    fun saveBitmapInBackground(bm: Bitmap, path: String) {
        ThreadPoolUtils.execute {
            // The write counts as successful when saveBitmap returns a non-null value.
            val saved = PhotoUtils.saveBitmap(bm, path, 100) != null
            runOnUiThread {
                // The path joins the results only once its file is written and it was not retaken.
                if (isFinishing || !pendingPhotoPaths.remove(path)) return@runOnUiThread
                if (saved) photoPaths.add(path)
                // In single-photo mode the screen returns as soon as the write ends, skipping the
                // confirm button; a photo that could not be written is not among the results.
                if (maxCount == 1 || finishWhenSaved && pendingPhotoPaths.isEmpty()) {
                    finishWithResult(photoPaths)
                }
            }
        }
    }

    private fun createPhotoFile(): File {
        // The file name is built from the current time in milliseconds.
        return FileUtil.getExternalFilesFile(System.currentTimeMillis().toString() + "_registration.png")
    }

    /**
     * Delegates to maxCountLazy, so the extra is read once.
     */
    private val maxCount: Int by maxCountLazy
}
