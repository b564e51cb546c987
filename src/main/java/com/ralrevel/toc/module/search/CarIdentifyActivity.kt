/*
 * Full-screen camera screen that takes or picks one photo, sends it for car recognition and
 * returns the result to its caller. A capture goes through applyCapturedFrame, and an album pick
 * goes through AlbumLoader. Both fill capturedBitmap and then call showPreviewState, which starts
 * recognizeCar and swaps the camera views for the preview. capturedBitmap is null in camera mode
 * and set in preview mode, and onStart and onStop use it to decide which views to restore.
 * finish() reads flash_light's visibility as the sign that a recognition is pending, and
 * resultSaved lets a successful result close the screen anyway.
 */
package com.ralrevel.toc.module.search

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Matrix
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat

import rx.functions.Action1

import com.privetor.activity.BottomActivity
import com.privetor.activity.R
import com.privetor.activity.comstoncamera.AlbumDetailActivity
import com.privetor.activity.comstoncamera.AlbumLoader
import com.privetor.activity.comstoncamera.PhotoUtils
import com.privetor.api.ApiClient
import com.privetor.data.JsonObjectInfo
import com.privetor.data.search.CarIdentifyBean
import com.privetor.net.HttpHelper
import com.privetor.util.CommonUtils
import com.privetor.util.ImageUtils
import com.ralrevel.toc.util.StringUtils
import com.ralrevel.toc.util.bindToActivity
import com.ralrevel.toc.util.cancelActivity
import com.ralrevel.toc.util.getStringExtra2
import com.ralrevel.toc.util.hide
import com.ralrevel.toc.util.show
import com.branerio.result.RxKtResult
import io.fotoapparat.result.BitmapPhoto
import io.fotoapparat.result.transformer.scaled
import kotlinx.android.synthetic.main.activity_car_identify_camera.*
import org.jetbrains.anko.sdk25.coroutines.onClick

import java.io.File
import java.io.Serializable

class CarIdentifyActivity : BottomActivity() {

    /**
     * Toggled by the flash button; the camera reads it only when a photo is taken.
     */
    private var flashOn = false
    /**
     * Image being recognized; null means the screen is in camera mode.
     */
    private var capturedBitmap: Bitmap? = null
    /**
     * Set only on a successful recognition, so that finish() closes the screen instead of only
     * cancelling the request.
     */
    private var resultSaved = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        // The inherited title bar is removed and the status bar turned black before the camera
        // layout is set.
        rootLayout.removeView(titleBar)
        statusBarView.setBackgroundColor(Color.BLACK)
        setContentView(R.layout.activity_car_identify_camera)
        setupCameraView()
        findViewById<View>(R.id.flash_light)
            .onClick {
                // Only the icon and flashOn change here; the flash itself is switched on at
                // capture time.
                if (flashOn) {
                    ViewCompat.setBackground(
                        flash_light,
                        ContextCompat.getDrawable(
                            this@CarIdentifyActivity,
                            R.drawable.ic_photograph_flashlight_close
                        )
                    )
                    flashOn = false
                } else {
                    ViewCompat.setBackground(
                        flash_light,
                        ContextCompat.getDrawable(
                            this@CarIdentifyActivity,
                            R.drawable.ic_photograph_flashlight_open
                        )
                    )
                    flashOn = true
                }
            }
        // With no "title" extra the default is empty and the layout's own title text stays.
        val mTitle = getStringExtra2(
            "title",
            ""
        )
        if (StringUtils.isNotEmpty(mTitle)) {
            tv_title.text = mTitle
        }
        back.onClick {
            finish()
        }
        camera.onClick {
            if (flashOn) {
                camera_view.openFlash()
            }
            // scaled(0.25f) shrinks each side to a quarter, so a 4000x3000 frame arrives as
            // 1000x750. Once the bitmap arrives, auto flash is restored before the frame is
            // processed.
            camera_view.takePhoto().toBitmap(scaled(0.25f)).whenAvailable {
                camera_view.enableAutoFlash()
                applyCapturedFrame(it)
            }
            // The button is disabled as soon as a capture is requested, so a second tap cannot
            // start another. resetCameraView or the null branch of applyCapturedFrame turns it
            // back on.
            camera.isClickable = false
        }
        album.onClick {
            // The returned Intent is not read; the chosen path is taken from the shared
            // AlbumLoader singleton instead.
            RxKtResult.with(this@CarIdentifyActivity)
                .start(
                    Intent(this@CarIdentifyActivity, AlbumDetailActivity::class.java),
                    "mode" to "single",
                    "maxindex" to 1
                )
                .subscribe(Action1<Intent> {
                    val loader =
                        AlbumLoader.getInstance(applicationContext)

                    val paths = loader.allPaths
                    // A null or empty list leaves the screen in camera mode.
                    if (paths == null || paths.size == 0) return@Action1
                    val photoPath = paths[0]
                    Log.d("photoPath", photoPath)

                    if (CommonUtils.isNullOrNullString(photoPath)) {
                        return@Action1
                    }

                    // After 100 ms the file is decoded into capturedBitmap, and only then does
                    // showPreviewState run, because recognizeCar encodes that bitmap.
                    Handler().postDelayed({
                        temp_img.scaleType =
                            ImageView.ScaleType.CENTER_INSIDE
                        capturedBitmap =
                                ImageUtils.decodeFile(File(photoPath))
                        temp_img.setImageBitmap(capturedBitmap)
                        showPreviewState()
                        // Clears the shared AlbumLoader lists so the next album pick starts empty.
                        AlbumLoader.getInstance(applicationContext).selectedPaths.clear()
                        AlbumLoader.getInstance(applicationContext).allPaths.clear()
                    }, 100)
                }, ThrowablePrinter)
                .bindToActivity(this@CarIdentifyActivity)
        }
    }

    override fun refreshData() {
    }

    override fun loadData() {
    }

    override fun onClick(v: View?) {
    }

    private fun setupCameraView() {
        resetCameraView()
    }

    /**
     * Clearing capturedBitmap here is what makes the lifecycle hooks treat the screen as being in
     * camera mode again.
     */
    private fun resetCameraView() {
        hide(temp_img)
        show(camera_view)
        temp_img.setImageBitmap(null)
        show(flash_light)
        show(rl_camera)
        show(album)
        camera.isClickable = true
        capturedBitmap = null
    }

    private fun showPreviewState() {
        // recognizeCar runs first and reads capturedBitmap, so every caller sets the bitmap before
        // this call.
        recognizeCar()
        showPreviewViews()
    }

    private fun showPreviewViews() {
        hide(camera_view)
        show(temp_img)
        hide(rl_camera)
        hide(album)
        // Hiding flash_light is the state that finish() checks to detect a pending recognition.
        hide(flash_light)
    }

    override fun onStart() {
        super.onStart()
        // The camera restarts on every start, but the views are reset only when no image is
        // waiting, so a pending preview survives leaving and returning.
        camera_view.startCamera()
        if (capturedBitmap == null) {
            resetCameraView()
        }
    }

    override fun onStop() {
        super.onStop()
        if (capturedBitmap != null) {
            showPreviewViews()
        }
        camera_view.stopCamera()
    }

    override fun onDestroy() {
        // Work bound to this activity is cancelled before the base teardown runs.
        this.cancelActivity()
        super.onDestroy()
    }

    override fun finish() {
        // While a recognition is running, leaving only cancels the request
        if (flash_light.visibility != View.VISIBLE && !resultSaved) {
            // The flash icon is hidden only in preview mode. With no saved result, back hides the
            // hint and cancels the requests tagged with this activity, and the screen stays open.
            hide(netView)
            HttpHelper.cancelByTag(this)
        } else {
            // Reached in camera mode, or after a successful result has set resultSaved.
            overridePendingTransition(R.anim.alpha_out, R.anim.alpha_in)
            super.finish()
        }
    }

    private fun applyCapturedFrame(photoResult: BitmapPhoto?) {
        // A missing photo re-enables the button and leaves the camera running.
        if (photoResult == null) {
            camera.isClickable = true
            return
        }
        val matrix = Matrix()
        // Matrix.setRotate takes degrees; the frame is turned by the negated rotationDegrees.
        matrix.setRotate(-photoResult.rotationDegrees.toFloat())
        // For example, a rotationDegrees of 90 gives setRotate(-90), so a 1000x750 frame becomes a
        // 750x1000 copy; filtering is off.
        capturedBitmap =
                Bitmap.createBitmap(photoResult.bitmap, 0, 0, photoResult.bitmap.width, photoResult.bitmap.height, matrix, false)
        showPreviewState()
        // The camera stops only after the request has started and the preview views have been
        // shown.
        camera_view.stopCamera()
        temp_img.scaleType = ImageView.ScaleType.CENTER_INSIDE
        temp_img.setImageBitmap(capturedBitmap)
    }

    private fun recognizeCar() {
        netView.showHint("正在识别中，请稍候")
        // The request is tagged with this activity, which lets finish() cancel it with
        // HttpHelper.cancelByTag(this).
        HttpHelper.newRequest(this)
            .url("car/carclassify")
            .addParam("car_image", PhotoUtils.encodeBase64(this.capturedBitmap, 5))
            .addParams(ApiClient.buildParams(ApiClient.TYPE_APP))
            .execute(
                object : HttpHelper.ResultCallback<JsonObjectInfo<CarIdentifyBean>>() {
                    // The camera is restarted before the views are reset, since applyCapturedFrame
                    // stopped it.
                    override fun onFailed(msg: String?) {
                        super.onFailed(msg)
                        hide(netView)
                        showToast("识别失败，请重试")
                        camera_view.startCamera()
                        resetCameraView()
                    }

                    override fun onSuccess(data: JsonObjectInfo<CarIdentifyBean>?) {
                        hide(netView)
                        if (HttpHelper.isSuccess(data)) {
                            val carIdentifyBean = data!!.data
                            val intent = Intent()
                            // Callers must read the bean under the key "caiIdentify" exactly as it
                            // is spelled here.
                            intent.putExtra(
                                "caiIdentify",
                                carIdentifyBean as Serializable?
                            )
                            setResult(Activity.RESULT_OK, intent)
                            // Set before finish() because flash_light is still hidden, and without
                            // it finish() would only cancel instead of closing.
                            resultSaved = true
                            finish()
                        } else {
                            // A response that HttpHelper.isSuccess rejects is treated like a
                            // network failure.
                            showToast("识别失败，请重试")
                            camera_view.startCamera()
                            resetCameraView()
                        }
                    }
                }
            )
    }
}
