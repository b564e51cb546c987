/*
 * Captures one or more photos with a Fotoapparat back-camera preview, post-processes each shot and
 * returns the accepted file paths as a "pathList" result extra. The screen alternates between a
 * preview state (camera running, shutter visible) and a review state (captured image shown with
 * retake/next/finish). showPreview and showCapturedPhoto switch the views, while startCamera and
 * stopCamera toggle the camera. currentPath holds the shot under review and pathList the accepted
 * ones; both survive recreation through onSaveInstanceState and onCreate. The camera is opened
 * only after the CAMERA permission is granted, and a denial finishes the activity.
 */
package com.ralrevel.toc.module.camera

import android.Manifest
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import com.privetor.activity.NewBaseActivity
import com.privetor.activity.R
import com.privetor.util.ImageUtils
import com.ralrevel.toc.util.ToastUtil
import com.ralrevel.toc.util.hide
import com.ralrevel.toc.util.select
import com.ralrevel.toc.util.setThrottledClickListener
import com.ralrevel.toc.util.show
import com.branerio.permission.PermissionRequest
import io.fotoapparat.Fotoapparat
import io.fotoapparat.configuration.UpdateConfiguration
import io.fotoapparat.selector.back
import io.fotoapparat.selector.continuousFocusPicture
import io.fotoapparat.selector.firstAvailable
import io.fotoapparat.selector.off
import io.fotoapparat.selector.on
import io.fotoapparat.view.CameraView
import java.io.File
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.find
import org.jetbrains.anko.sdk25.coroutines.onCheckedChange
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.uiThread
import top.zibin.luban.Luban

class CameraActivity : NewBaseActivity() {

    /**
     * Taken from the "maxCount" extra; 1 gives single-shot mode, where the Next button is never
     * shown.
     */
    private var maxCount = 1
    /**
     * Path of the shot under review, null while previewing. After Next in multi-shot mode it still
     * equals the last entry of pathList, so callers test pathList.contains(currentPath) to tell
     * that case apart.
     */
    private var currentPath: String? = null
    private val pathList = arrayListOf<String>()
    private var camera: Fotoapparat? = null
    /**
     * Guards start and stop so each runs only once per transition.
     */
    private var cameraStarted = false

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putStringArrayList("pathList", pathList)
        outState.putString("path", currentPath)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Restored before super.onCreate runs.
        savedInstanceState?.let {
            pathList.addAll(it.getStringArrayList("pathList"))
            currentPath = it.getString("path")
        }
        super.onCreate(savedInstanceState)
    }

    override fun getLayoutResId() = R.layout.activity_camera_layout

    /**
     * Does nothing while camera is null; configuration failures are printed and shown as a toast
     * rather than thrown.
     */
    private fun updateFlash(flash: Boolean) {
        try {
            camera?.updateConfiguration(UpdateConfiguration(
                    flashMode = select(flash, on(), off())
            ))
        } catch (e: Exception) {
            e.printStackTrace()
            ToastUtil.showToast(this@CameraActivity, "闪光灯异常，请检查APP的相机设置")
        }

    }

    override fun onContentReady() {
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        // -1 means no mask, and only positive resource ids are applied.
        val maskRes = intent.getIntExtra("maskRes", -1)
        maxCount = intent.getIntExtra("maxCount", 1)
        if (maskRes > 0) {
            find<ImageView>(R.id.iv_mask).setImageResource(maskRes)
        }
        if (maxCount > 1) {
            show(find<TextView>(R.id.tv_index))
            // Shows the number of the next shot, e.g. 2 accepted of maxCount 5 reads "3/5".
            find<TextView>(R.id.tv_index).text = "${pathList.size + 1}/$maxCount"
        }
        find<CheckBox>(R.id.cb_flash_light).onCheckedChange { _, isChecked ->
            updateFlash(isChecked)
        }
        find<View>(R.id.v_back).onClick { onBackPressed() }
        // Saves the picture to a fresh path, then fixes its orientation and runs Luban off the
        // main thread; the resulting path enters review on the UI thread.
        find<View>(R.id.v_take).setThrottledClickListener(2000) {
            if (camera == null) return@setThrottledClickListener
            var sourcePath: String? = ImageUtils.createPhotoPath(this)
            camera!!.takePicture().saveToFile(File(sourcePath)).whenAvailable {
                doAsync {
                    sourcePath = ImageUtils.fixOrientation(sourcePath!!)
                    // 后处理过程
                    val path = Luban.with(this@CameraActivity).get(sourcePath).path
                    uiThread {
                        currentPath = path
                        showCapturedPhoto()
                    }
                }
            }
        }
        // Returns to preview first, then deletes the discarded file if there is one.
        find<TextView>(R.id.tv_re_take).onClick {
            startCamera()
            showPreview()
            currentPath ?: return@onClick
            // deleteFile reads currentPath before it is cleared on the next line.
            deleteFile()
            currentPath = null
        }

        // Accepts the shot under review; in multi-shot mode it advances the counter and goes back
        // to preview.
        find<TextView>(R.id.tv_next).onClick {
            startCamera()
            currentPath ?: return@onClick
            pathList += currentPath!!
            if (maxCount > 1) {
                find<TextView>(R.id.tv_index).text = "${pathList.size + 1}/$maxCount"
                showPreview()
            } else {
                setResult(RESULT_OK, Intent().putExtra("pathList", pathList))
            }
        }

        find<TextView>(R.id.tv_finish).onClick {
            // With no shot under review, a result is set only if something was accepted. Otherwise
            // the activity closes without setting one.
            if (currentPath == null) {
                if (pathList.isNotEmpty()) {
                    setResult(RESULT_OK, Intent().putExtra("pathList", pathList))
                }
                finish()
            } else {
                pathList += currentPath!!
                setResult(RESULT_OK, Intent().putExtra("pathList", pathList))
                finish()
            }
        }
        // The camera is opened and started only in the grant callback.
        PermissionRequest.with(this, Manifest.permission.CAMERA).request({
            // allow
            openCamera()
            startCamera()

        }, {
            finish()
        })
        // After recreation with a restored shot not yet accepted, the activity goes straight back
        // to review.
        if (currentPath != null && !pathList.contains(currentPath!!)) {
            // 意外情况下，path不为空，重新启动activity 直接展示图片
            showCapturedPhoto()
        }
    }

    /**
     * Copies currentPath into a local before the background work, so the caller may clear it at
     * once. Background errors are printed, and only regular files are deleted.
     */
    private fun deleteFile() {
        val path = currentPath
        doAsync({
            it.printStackTrace()
        }) {
            val file = File(path)
            if (file.isFile)
                file.delete()
        }
    }

    private fun showCapturedPhoto() {
        // No-op when currentPath is null.
        currentPath?.apply {
            val bitmap = BitmapFactory.decodeFile(this)
            hide(find<ImageView>(R.id.iv_mask))
            find<ImageView>(R.id.iv_img).setImageBitmap(bitmap)
            show(find<TextView>(R.id.tv_re_take))
            hide(find<View>(R.id.v_take))
            show(find<TextView>(R.id.tv_finish))
            // Next appears only if accepting this shot still leaves room, e.g. maxCount 3: with
            // pathList.size 1 it shows (1 < 2), with size 2 only Finish remains.
            if (maxCount > 1 && pathList.size < maxCount - 1)
                show(find<TextView>(R.id.tv_next))
            stopCamera()
        }

    }

    /**
     * If build throws, camera stays null, and every later use checks for null. Focus uses
     * continuous-picture when available, and the current checkbox state is applied to the flash.
     */
    private fun openCamera() {
        try {
            camera =
                    Fotoapparat.with(this@CameraActivity)
                            .into(find<CameraView>(R.id.camera_view))   // view which will draw the camera preview
                            .focusMode(firstAvailable(continuousFocusPicture()))
                            .build()       // build fotoapparat instance
        } catch (e: Exception) {
            e.printStackTrace()
            ToastUtil.showToast(this@CameraActivity, "相机打开异常，请检查APP的相机设置")
        }

        find<CheckBox>(R.id.cb_flash_light).apply {
            updateFlash(isChecked)
        }
    }

    private fun showPreview() {
        show(find<ImageView>(R.id.iv_mask))
        find<ImageView>(R.id.iv_img).setImageDrawable(null)
        hide(find<TextView>(R.id.tv_next))
        hide(find<TextView>(R.id.tv_finish))
        hide(find<TextView>(R.id.tv_re_take))
        show(find<View>(R.id.v_take))
    }

    private fun startCamera() {
        // Starts only when the back camera is available and not already started. The flash
        // checkbox is shown in either case.
        if (camera != null && camera!!.isAvailable(back())) {
            if (!cameraStarted) {
                cameraStarted = true
                camera?.start()
            }
        }
        show(find<CheckBox>(R.id.cb_flash_light))
    }

    private fun stopCamera() {
        if (camera != null && camera!!.isAvailable(back())) {
            if (cameraStarted) {
                cameraStarted = false
                camera?.stop()
            }
        }
        hide(find<CheckBox>(R.id.cb_flash_light))
    }

    override fun onStart() {
        super.onStart()
        // Restarts the preview only when no unaccepted shot is under review, so returning to the
        // app keeps the review screen with the camera stopped.
        if (currentPath == null || pathList.contains(currentPath!!)) {
            startCamera()
        }
    }

    override fun onStop() {
        super.onStop()
        stopCamera()
    }

}
