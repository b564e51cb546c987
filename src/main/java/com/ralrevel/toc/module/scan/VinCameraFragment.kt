/*
 * Lets the user take a photo with the live camera or pick one image from the album, then return
 * its path to the hosting activity. The screen switches between a preview state (resetPreview) and
 * a result state (showResultState). A camera shot is rotated, shown and saved to a per-instance
 * file. An album pick is mapped from the result Intent to its first path and then decoded for
 * display. Confirming returns the path and a source type, and capturedBitmap tells the lifecycle
 * callbacks which state to restore.
 */
package com.ralrevel.toc.module.scan

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Matrix
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.privetor.activity.R
import com.privetor.activity.comstoncamera.PhotoUtils
import com.privetor.fragment.BaseFragment
import com.privetor.util.FileUtil
import com.privetor.util.ImageUtils
import com.privetor.util.ThreadPoolUtils
import com.ralrevel.toc.util.LifecycleScopes
import com.ralrevel.toc.util.getColor
import com.ralrevel.toc.util.hide
import com.ralrevel.toc.util.show
import com.branerio.result.RxActivityResult
import com.dranotia.photoalbum.PhotoAlbum
import com.dranotia.photoalbum.data.PhotoAlbumConfig
import io.fotoapparat.result.transformer.scaled
import io.fotoapparat.result.BitmapPhoto
import java.io.File
import java.util.concurrent.Callable
import kotlinx.android.synthetic.main.layout_vin_camera_fragment.*
import org.jetbrains.anko.sdk25.coroutines.onClick

class VinCameraFragment : BaseFragment() {
    /**
     * A non-null value means a photo is on screen; onStart and onStop read it to choose between
     * the preview and result states.
     */
    private var capturedBitmap: Bitmap? = null
    /**
     * Flips on each ivFlash tap and is only applied when the shutter is pressed.
     */
    private var flashOn = false
    /**
     * Holds the path returned on confirm: the camera file after a shot, or the picked file after
     * an album choice.
     */
    private var photoPath: String? = null
    private val cameraPhotoPath: String?
    var type = "1"

    init {
        // The current-millis prefix gives each fragment instance its own file name, for example
        // 1700000000000came.png.
        this.cameraPhotoPath = FileUtil.getExternalFilesFile(System.currentTimeMillis().toString() + "came.png").getAbsolutePath()
        // The camera file is the default, so confirming before any album pick returns this path.
        this.photoPath = cameraPhotoPath
    }

    override fun createContentView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater!!.inflate(R.layout.layout_vin_camera_fragment, container, false)
    }

    override fun onViewReady() {
        showLicenseHint()
        setupClickListeners()
    }

    override fun onStart() {
        super.onStart()
        camera_view.startCamera()
        // Resets only when no photo is held, so a taken or picked image stays visible across a
        // stop and start.
        if (capturedBitmap == null) {
            resetPreview()
        }
    }


    override fun onStop() {
        super.onStop()
        if (capturedBitmap != null) {
            showResultState()
        }
        camera_view.stopCamera()
        hide(indexImg)
    }

    override fun onDestroy() {
        // Ends the subscriptions bound in the album handler before the fragment is torn down.
        LifecycleScopes.cancelFragment(this)
        super.onDestroy()
    }


    private fun setupClickListeners() {
        ivCamera.onClick {
            if (flashOn) {
                camera_view.openFlash()
            }
            // The photo is scaled to a quarter of its size, and the callback may receive null.
            camera_view.takePhoto().toBitmap(scaled(0.25f)).whenAvailable {
                // After the shot, the flash returns to auto mode.
                camera_view.enableAutoFlash()
                processPhoto(it)
            }
            // Disabled at once to block repeat taps while the capture is pending; processPhoto on
            // null or resetPreview re-enables it.
            ivCamera.isClickable = false
        }
        tvReCamera.onClick {
            // Clearing the bitmap makes later onStart calls reset to preview again.
            capturedBitmap = null
            camera_view.startCamera()
            resetPreview()
        }
        tvSure.onClick {
            activity?.setResult(Activity.RESULT_OK, Intent().apply {
                putExtra("vin_camera_path", photoPath)
                putExtra("type", type)
            })
            activity?.finish()
        }
        ivAlbum.onClick {

            // The album colours are set globally before each launch.
            PhotoAlbumConfig.setConfig(
                    PhotoAlbumConfig.PhotoAlbumConfigBuilder()
                            .setStatusBarColor(context!!.getColor(R.color.colorPrimaryDark))
                            .setToolbarColor(context!!.getColor(R.color.colorPrimary))
                            .setTextColor(context!!.getColor(R.color.text1))
                            .build()
            )
            // The picker limit of 1 means FirstPathMapper receives one chosen path.
            RxActivityResult.with(context)
                    .start(PhotoAlbum(context)
                            .setLimitCount(1)
                            .setShowCamera(false)
                            .getStartIntent())
                    .map(PathListMapper)
                    .map(FirstPathMapper)
                    .subscribe(
                            rx.functions.Action1<String> {
                                type = "2"
                                photoPath = it
                                Handler().postDelayed({
                                    showResultState()
                                    camera_view.stopCamera()
                                    temp_img.scaleType = ImageView.ScaleType.CENTER_INSIDE
                                    // Storing the decoded bitmap keeps the result state on
                                    // restart; nothing is saved, because photoPath already names
                                    // the picked file.
                                    capturedBitmap = ImageUtils.decodeFile(File(it))
                                    temp_img.setImageBitmap(capturedBitmap)

                                }, 200)
                            }, ErrorLogger
                    ).let {
                        // Binding ties the subscription to this fragment, so onDestroy can cancel
                        // it.
                        LifecycleScopes.bindToFragment(it, this@VinCameraFragment)
                    }
        }
        ivFlash.onClick {
            flashOn = if (flashOn) {
                ivFlash.setImageDrawable(resources.getDrawable(R.drawable.ic_photograph_flashlight_close))
                false
            } else {
                ivFlash.setImageDrawable(resources.getDrawable(R.drawable.ic_photograph_flashlight_open))
                true
            }
        }


    }


    private fun showLicenseHint() {
        show(indexImg)
        indexImg.setImageResource(R.drawable.pic_driving_license)
        resetPreview()
    }


    /**
     * A null photo re-enables the shutter and leaves the preview state unchanged.
     */
    private fun processPhoto(cameraPhoto: BitmapPhoto?) {
        if (cameraPhoto == null) {
            ivCamera.isClickable = true
            return
        }
        // These overwrite an earlier album pick, so confirm returns the new camera file.
        type = "1"
        photoPath = cameraPhotoPath
        var matrix: Matrix = Matrix()
        // setRotate takes degrees, so 90 in rotationDegrees gives -90, a counterclockwise quarter turn.
        matrix.setRotate(-cameraPhoto.rotationDegrees.toFloat())
        // Copies the full bitmap bounds with the rotation matrix applied and no filtering.
        capturedBitmap = Bitmap.createBitmap(
                cameraPhoto!!.bitmap,
                0,
                0,
                cameraPhoto!!.bitmap.width,
                cameraPhoto!!.bitmap.height,
                matrix, false)
        showResultState()
        camera_view.stopCamera()
        temp_img.scaleType = ImageView.ScaleType.CENTER_INSIDE
        temp_img.setImageBitmap(capturedBitmap)
        saveBitmap(capturedBitmap)

    }

    private fun saveBitmap(bitmap: Bitmap?) {
        // The callable writes the bitmap at quality 50 to photoPath and returns null, because no
        // result is used.
        ThreadPoolUtils.submitAndGet(Callable<String?> {
            PhotoUtils.saveBitmap(bitmap, photoPath, 50)
            null
        })
    }

    private fun resetPreview() {
        // Clearing the image and re-enabling the shutter undoes both capture paths; the view
        // toggles mirror showResultState.
        hide(temp_img)
        temp_img.setImageBitmap(null)
        hide(tvReCamera)
        show(indexImg)
        show(ivCamera)
        show(camera_view)
        hide(tvSure)
        show(ivAlbum)
        ivCamera.isClickable = true
    }

    private fun showResultState() {
        // Hides the camera controls and shows the image with the retake and confirm buttons; the
        // shutter's clickable flag is left as it is.
        hide(camera_view)
        show(temp_img)
        show(tvReCamera)
        hide(indexImg)
        show(tvSure)
        hide(ivCamera)
        hide(ivAlbum)
    }

}
