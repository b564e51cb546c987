/*
 * Collects four vehicle photos for a manual VIN check, uploads each one as soon as it is chosen,
 * and creates a verification order from the four remote urls before opening a payment screen. Each
 * slot has a status code, a url field that holds the local path until a successful upload swaps in
 * the remote url, and a path field that keeps the last local file. Picking, previewing or deleting
 * a photo goes through the slot's set*Photo method, which redraws the card and starts an upload
 * through the presenter. The presenter's callbacks find the slot by comparing their path with the
 * url fields. Submit validates the slots, retries any failed upload, and either sends the order at
 * once or sets submitRequested so that the next successful upload sends it.
 */
package com.ralrevel.toc.module.vin.correct_vin

import android.content.Intent
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.privetor.activity.NewBaseActivity
import com.privetor.activity.R
import com.privetor.api.ApiClient
import com.privetor.data.ImgInfo
import com.privetor.data.JsonObjectInfo
import com.privetor.data.vin.VinManualOrderInfo
import com.privetor.event.EventHolder
import com.privetor.net.HttpHelper
import com.privetor.util.CommonUtils
import com.privetor.util.ImageHashUtils
import com.ralrevel.toc.helper2.CameraPopupHelper
import com.ralrevel.toc.module.camera.PreviewActivity
import com.ralrevel.toc.module.upload_pic.UploadContract
import com.ralrevel.toc.module.upload_pic.UploadPresenter
import com.ralrevel.toc.module.upload_pic.UploadView
import com.ralrevel.toc.module.vin.VinCalibrationPayActivity
import com.ralrevel.toc.util.ToastUtil
import com.ralrevel.toc.util.bindToActivity
import com.ralrevel.toc.util.getScreenWidth
import com.ralrevel.toc.util.hide
import com.ralrevel.toc.util.loadCircleImage
import com.ralrevel.toc.util.setThrottledClickListener
import com.ralrevel.toc.util.show
import com.branerio.result.RxKtResult
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.dip
import org.jetbrains.anko.sdk25.coroutines.onClick

/**
 * Acts as the UploadContract for its own presenter, so upload start, progress, success and failure
 * for every slot come back through the four overrides near the end of the class.
 */
class ManualCheckUpActivity : NewBaseActivity(), UploadContract {

    // Upload state per photo: 0 idle, 1 uploading, 2 uploaded, 3 failed
    private var driveStatus = 0
    private var carStatus = 0
    private var controllerStatus = 0
    private var frontStatus = 0
    /**
     * Set when submit is tapped while any url is still local. onUploadSuccess and onUploadFailed
     * read it. Only submitIfAllUploaded clears it, just before sending the order.
     */
    private var submitRequested = false

    /**
     * Built on first use with this activity as the callback target, so it exists only once a local
     * photo is set.
     */
    private val presenter: UploadPresenter by lazy { UploadPresenter(this) }

    // *PhotoUrl holds the current local path or, once uploaded, the remote url;
    // *PhotoPath keeps the last local file for the duplicate check
    private var drivePhotoUrl = ""
    private var drivePhotoPath = ""
    private var carPhotoUrl = ""
    private var carPhotoPath = ""
    private var controllerPhotoUrl = ""
    private var controllerPhotoPath = ""
    private var frontPhotoUrl = ""
    private var frontPhotoPath = ""

    override fun getLayoutResId(): Int = R.layout.activity_manual_check_up

    override fun onContentReady() {
        setupTitleBar("人工校验", R.drawable.left_arrow, -1)

        // Two cards per row with a 4:3 aspect ratio
        val realWidth = (getScreenWidth() - dip(45)).toFloat() / 2
        val driveLP = LinearLayout.LayoutParams(realWidth.toInt(), (realWidth / 4 * 3).toInt())
        val carLP = LinearLayout.LayoutParams(realWidth.toInt(), (realWidth / 4 * 3).toInt()).apply {
            leftMargin = this@ManualCheckUpActivity.dip(15f)
        }
        // One LayoutParams instance is shared by both left-column cards (drive, controller), and
        // the one with a 15dp left margin is shared by both right-column cards (car, car front).
        findViewById<FrameLayout>(R.id.fl_drive).layoutParams = driveLP
        findViewById<FrameLayout>(R.id.fl_controller).layoutParams = driveLP
        findViewById<FrameLayout>(R.id.fl_car).layoutParams = carLP
        findViewById<FrameLayout>(R.id.fl_car_front).layoutParams = carLP

        // Drive license
        findViewById<ImageView>(R.id.img_drive).onClick {
            // A filled slot opens the preview with its current url or path. An empty slot opens
            // the camera picker, with the slot's mask drawable passed to it.
            if (drivePhotoUrl.isNotEmpty()) {
                openPreview(drivePhotoUrl) { list ->
                    if (list != null && list.isNotEmpty()) {
                        val path = list[0].path
                        // A returned path that differs from the current one, or any path while the
                        // slot is failed (status 3), goes back through setDrivePhoto, which
                        // uploads it again if it is local. The same path on a slot that did not
                        // fail changes nothing. A missing or empty list clears the slot.
                        if (path != drivePhotoUrl || driveStatus == 3) {
                            setDrivePhoto(path)
                        }
                    } else {
                        setDrivePhoto("")
                    }
                }
            } else {
                // The picker's callback gets the chosen local path, which setDrivePhoto displays
                // and starts uploading.
                CameraPopupHelper.showSinglePicker(findViewById(R.id.img_drive), this@ManualCheckUpActivity, R.drawable.img_drive_vertical) {
                    setDrivePhoto(it)
                }
            }
        }

        // Car registration
        findViewById<ImageView>(R.id.img_car).onClick {
            // Same preview-or-pick flow as the driving licence card, applied to the registration
            // certificate slot and its fields.
            if (carPhotoUrl.isNotEmpty()) {
                openPreview(carPhotoUrl) { list ->
                    if (list != null && list.isNotEmpty()) {
                        val path = list[0].path
                        if (path != carPhotoUrl || carStatus == 3) {
                            setCarPhoto(path)
                        }
                    } else {
                        setCarPhoto("")
                    }
                }
            } else {
                CameraPopupHelper.showSinglePicker(findViewById(R.id.img_car), this@ManualCheckUpActivity, R.drawable.img_mask_register_license) {
                    setCarPhoto(it)
                }
            }
        }

        // Controller
        findViewById<ImageView>(R.id.img_controller).onClick {
            // Same preview-or-pick flow, applied to the console slot and its fields.
            if (controllerPhotoUrl.isNotEmpty()) {
                openPreview(controllerPhotoUrl) { list ->
                    if (list != null && list.isNotEmpty()) {
                        val path = list[0].path
                        if (path != controllerPhotoUrl || controllerStatus == 3) {
                            setControllerPhoto(path)
                        }
                    } else {
                        setControllerPhoto("")
                    }
                }
            } else {
                CameraPopupHelper.showSinglePicker(findViewById(R.id.img_car), this@ManualCheckUpActivity, R.drawable.img_mask_controller) {
                    setControllerPhoto(it)
                }
            }
        }

        // Car front
        findViewById<ImageView>(R.id.img_car_front).onClick {
            // Same preview-or-pick flow, applied to the car front slot and its fields.
            if (frontPhotoUrl.isNotEmpty()) {
                openPreview(frontPhotoUrl) { list ->
                    if (list != null && list.isNotEmpty()) {
                        val path = list[0].path
                        if (path != frontPhotoUrl || frontStatus == 3) {
                            setFrontPhoto(path)
                        }
                    } else {
                        setFrontPhoto("")
                    }
                }
            } else {
                CameraPopupHelper.showSinglePicker(findViewById(R.id.img_car), this@ManualCheckUpActivity, R.drawable.img_mask_front) {
                    setFrontPhoto(it)
                }
            }
        }

        // Delete buttons
        findViewById<UploadView>(R.id.upload_view_drive).setDeleteListener { setDrivePhoto("") }
        findViewById<UploadView>(R.id.upload_view_car).setDeleteListener { setCarPhoto("") }
        findViewById<UploadView>(R.id.upload_view_controller).setDeleteListener { setControllerPhoto("") }
        findViewById<UploadView>(R.id.upload_view_car_front).setDeleteListener { setFrontPhoto("") }

        // Submit button
        findViewById<TextView>(R.id.tv_commit).setThrottledClickListener {
            // Checks run in order: network first, then each slot in drive, car, console, front
            // order. The first failing check shows its toast and stops the submit.
            if (!CommonUtils.isNetworkAvailable(this)) {
                ToastUtil.showToast(this, "似乎已断开与互联网连接")
                return@setThrottledClickListener
            }
            if (drivePhotoUrl.isEmpty()) {
                ToastUtil.showToast(this, "请上传行驶证照片")
                return@setThrottledClickListener
            }
            if (carPhotoUrl.isEmpty()) {
                ToastUtil.showToast(this, "请上传登记证书1,2页照片")
                return@setThrottledClickListener
            }
            if (controllerPhotoUrl.isEmpty()) {
                ToastUtil.showToast(this, "请上传中控台照片")
                return@setThrottledClickListener
            }
            if (frontPhotoUrl.isEmpty()) {
                ToastUtil.showToast(this, "请上传车身正前方照片")
                return@setThrottledClickListener
            }

            // The duplicate-image check runs only when all four local path fields are set. Because
            // deleting a slot does not clear its path field, these hold the last local file picked
            // for each slot, not always the one now shown.
            if (drivePhotoPath.isNotEmpty() && carPhotoPath.isNotEmpty() && controllerPhotoPath.isNotEmpty() && frontPhotoPath.isNotEmpty()) {
                val paths = arrayListOf(drivePhotoPath, carPhotoPath, controllerPhotoPath, frontPhotoPath)
                if (ImageHashUtils.hasDuplicateImages(paths)) {
                    ToastUtil.showToast(this, "请勿将同一张照片重复上传")
                    return@setThrottledClickListener
                }
            }

            showMessage("上传中")
            // A failed slot's url field still holds its local path, so calling the setter again
            // restarts the upload of the same file and resets the status from 3.
            if (driveStatus == 3) setDrivePhoto(drivePhotoUrl)
            if (carStatus == 3) setCarPhoto(carPhotoUrl)
            if (controllerStatus == 3) setControllerPhoto(controllerPhotoUrl)
            if (frontStatus == 3) setFrontPhoto(frontPhotoUrl)

            // If all four urls are already remote, the order is sent now. Otherwise the flag
            // defers it. For example, with three slots done and the front still uploading, the
            // flag is set; when the front's onUploadSuccess arrives, submitIfAllUploaded sees four
            // http urls and sends the order.
            if (drivePhotoUrl.startsWith("http") && carPhotoUrl.startsWith("http")
                && controllerPhotoUrl.startsWith("http") && frontPhotoUrl.startsWith("http")
            ) {
                submitIfAllUploaded()
            } else {
                submitRequested = true
            }
        }
    }

    /**
     * Opens PreviewActivity with a one-item list under the key "list" and maps the result intent's
     * "list" extra with a safe cast. A missing extra, or one that is not a List, reaches onResult
     * as null.
     */
    private fun openPreview(path: String, onResult: (List<ImgInfo>?) -> Unit) {
        RxKtResult.with(this).start(Intent(this, PreviewActivity::class.java), "list" to arrayListOf(ImgInfo(path)))
            .map { it.getSerializableExtra("list") as? List<ImgInfo> }
            .subscribe { onResult(it) }
            .bindToActivity(this)
    }

    private fun setDrivePhoto(path: String) {
        drivePhotoUrl = path
        driveStatus = 0
        when {
            path.isEmpty() -> {
                findViewById<ImageView>(R.id.img_drive).setImageResource(R.drawable.bg_driving_license)
                findViewById<UploadView>(R.id.upload_view_drive).hideDeleteIcon()
                findViewById<UploadView>(R.id.upload_view_drive).hide()
                findViewById<LinearLayout>(R.id.ll_drive_add).show()
            }
            path.startsWith("http") -> {
                findViewById<ImageView>(R.id.img_drive).loadCircleImage(path)
                findViewById<UploadView>(R.id.upload_view_drive).show()
                findViewById<LinearLayout>(R.id.ll_drive_add).hide()
                driveStatus = 2
                drivePhotoUrl = path
                findViewById<UploadView>(R.id.upload_view_drive).showDone()
            }
            else -> {
                findViewById<ImageView>(R.id.img_drive).loadCircleImage("file://$path")
                drivePhotoPath = path
                findViewById<UploadView>(R.id.upload_view_drive).show()
                findViewById<LinearLayout>(R.id.ll_drive_add).hide()
                // drivePhotoUrl equals path at this point, and this string is the key that the
                // upload callbacks compare against to find the drive slot.
                presenter.upload(drivePhotoUrl)
            }
        }
        refreshMustCount()
    }

    /**
     * Same three cases as setDrivePhoto, for the registration certificate slot.
     */
    private fun setCarPhoto(path: String) {
        carPhotoUrl = path
        carStatus = 0
        when {
            path.isEmpty() -> {
                findViewById<ImageView>(R.id.img_car).setImageResource(R.drawable.bg_car_certificate)
                findViewById<UploadView>(R.id.upload_view_car).hideDeleteIcon()
                findViewById<UploadView>(R.id.upload_view_car).hide()
                findViewById<LinearLayout>(R.id.ll_car_add).show()
            }
            path.startsWith("http") -> {
                findViewById<ImageView>(R.id.img_car).loadCircleImage(path)
                findViewById<UploadView>(R.id.upload_view_car).show()
                findViewById<LinearLayout>(R.id.ll_car_add).hide()
                carStatus = 2
                carPhotoUrl = path
                findViewById<UploadView>(R.id.upload_view_car).showDone()
            }
            else -> {
                findViewById<ImageView>(R.id.img_car).loadCircleImage("file://$path")
                carPhotoPath = path
                findViewById<UploadView>(R.id.upload_view_car).show()
                findViewById<LinearLayout>(R.id.ll_car_add).hide()
                presenter.upload(carPhotoUrl)
            }
        }
        refreshMustCount()
    }

    /**
     * Same three cases as setDrivePhoto, for the console slot.
     */
    private fun setControllerPhoto(path: String) {
        controllerPhotoUrl = path
        controllerStatus = 0
        when {
            path.isEmpty() -> {
                findViewById<ImageView>(R.id.img_controller).setImageResource(R.drawable.img_controller)
                findViewById<UploadView>(R.id.upload_view_controller).hideDeleteIcon()
                findViewById<UploadView>(R.id.upload_view_controller).hide()
                findViewById<LinearLayout>(R.id.ll_controller_add).show()
            }
            path.startsWith("http") -> {
                findViewById<ImageView>(R.id.img_controller).loadCircleImage(path)
                findViewById<UploadView>(R.id.upload_view_controller).show()
                findViewById<LinearLayout>(R.id.ll_controller_add).hide()
                controllerStatus = 2
                controllerPhotoUrl = path
                findViewById<UploadView>(R.id.upload_view_controller).showDone()
            }
            else -> {
                findViewById<ImageView>(R.id.img_controller).loadCircleImage("file://$path")
                controllerPhotoPath = path
                findViewById<UploadView>(R.id.upload_view_controller).show()
                findViewById<LinearLayout>(R.id.ll_controller_add).hide()
                presenter.upload(controllerPhotoUrl)
            }
        }
        refreshMustCount()
    }

    /**
     * Same three cases as setDrivePhoto, for the car front slot.
     */
    private fun setFrontPhoto(path: String) {
        frontPhotoUrl = path
        frontStatus = 0
        when {
            path.isEmpty() -> {
                findViewById<ImageView>(R.id.img_car_front).setImageResource(R.drawable.img_car_front)
                findViewById<UploadView>(R.id.upload_view_car_front).hideDeleteIcon()
                findViewById<UploadView>(R.id.upload_view_car_front).hide()
                findViewById<LinearLayout>(R.id.ll_car_front_add).show()
            }
            path.startsWith("http") -> {
                findViewById<ImageView>(R.id.img_car_front).loadCircleImage(path)
                findViewById<UploadView>(R.id.upload_view_car_front).show()
                findViewById<LinearLayout>(R.id.ll_car_front_add).hide()
                frontStatus = 2
                frontPhotoUrl = path
                findViewById<UploadView>(R.id.upload_view_car_front).showDone()
            }
            else -> {
                findViewById<ImageView>(R.id.img_car_front).loadCircleImage("file://$path")
                frontPhotoPath = path
                findViewById<UploadView>(R.id.upload_view_car_front).show()
                findViewById<LinearLayout>(R.id.ll_car_front_add).hide()
                presenter.upload(frontPhotoUrl)
            }
        }
        refreshMustCount()
    }

    /**
     * Counts only slots with status 2. For example, with drive and front done, car uploading and
     * console failed, the label reads 2/4.
     */
    private fun refreshMustCount() {
        var uploadedCount = 0
        if (driveStatus == 2) uploadedCount++
        if (carStatus == 2) uploadedCount++
        if (controllerStatus == 2) uploadedCount++
        if (frontStatus == 2) uploadedCount++
        findViewById<TextView>(R.id.tv_must_num).text = "必传图片（已上传${uploadedCount}/4张）"
    }

    /**
     * In all four callbacks, the branches are checked in drive, car, console, front order and only
     * the first matching url gets the update. A path that no longer matches any url field, because
     * its slot was changed or cleared, is ignored.
     */
    override fun onUploadProgress(path: String, progress: Int) {
        when {
            path == drivePhotoUrl -> {
                driveStatus = 1
                findViewById<UploadView>(R.id.upload_view_drive).showProgress(progress)
            }
            path == carPhotoUrl -> {
                carStatus = 1
                findViewById<UploadView>(R.id.upload_view_car).showProgress(progress)
            }
            path == controllerPhotoUrl -> {
                controllerStatus = 1
                findViewById<UploadView>(R.id.upload_view_controller).showProgress(progress)
            }
            path == frontPhotoUrl -> {
                frontStatus = 1
                findViewById<UploadView>(R.id.upload_view_car_front).showProgress(progress)
            }
        }
    }

    /**
     * Replacing the url field with the remote url means later callbacks that carry the old local
     * path no longer match this slot. It also lets submitIfAllUploaded see an http url here.
     */
    override fun onUploadSuccess(path: String, url: String) {
        when {
            path == drivePhotoUrl -> {
                driveStatus = 2
                drivePhotoUrl = url
                findViewById<UploadView>(R.id.upload_view_drive).showDone()
            }
            path == carPhotoUrl -> {
                carStatus = 2
                carPhotoUrl = url
                findViewById<UploadView>(R.id.upload_view_car).showDone()
            }
            path == controllerPhotoUrl -> {
                controllerStatus = 2
                controllerPhotoUrl = url
                findViewById<UploadView>(R.id.upload_view_controller).showDone()
            }
            path == frontPhotoUrl -> {
                frontStatus = 2
                frontPhotoUrl = url
                findViewById<UploadView>(R.id.upload_view_car_front).showDone()
            }
        }
        refreshMustCount()
        // A submit that was waiting on uploads is sent once this success makes all four urls
        // remote. Otherwise it keeps waiting.
        if (submitRequested) submitIfAllUploaded()
    }

    /**
     * The url field keeps the local path, so a later submit can retry this slot by passing it to
     * the setter again.
     */
    override fun onUploadFailed(path: String) {
        when {
            path == drivePhotoUrl -> {
                driveStatus = 3
                findViewById<UploadView>(R.id.upload_view_drive).showFailed()
            }
            path == carPhotoUrl -> {
                carStatus = 3
                findViewById<UploadView>(R.id.upload_view_car).showFailed()
            }
            path == controllerPhotoUrl -> {
                controllerStatus = 3
                findViewById<UploadView>(R.id.upload_view_controller).showFailed()
            }
            path == frontPhotoUrl -> {
                frontStatus = 3
                findViewById<UploadView>(R.id.upload_view_car_front).showFailed()
            }
        }
        if (submitRequested) {
            // Counts every slot now in status 3, not only the one that just failed. For example,
            // with car and front both failed, the toast reports 2. submitRequested stays true, so
            // if later uploads all succeed, the order is still sent.
            val count = (if (driveStatus == 3) 1 else 0) + (if (carStatus == 3) 1 else 0) +
                (if (controllerStatus == 3) 1 else 0) + (if (frontStatus == 3) 1 else 0)
            if (count > 0) {
                ToastUtil.showToast(this, "有${count}张图片上传失败")
                dismissProgress()
            }
        }
    }

    /**
     * Resets the slot status to 0 and hides the delete icon once an upload begins.
     */
    override fun onUploadStart(path: String) {
        when {
            path == drivePhotoUrl -> {
                driveStatus = 0
                findViewById<UploadView>(R.id.upload_view_drive).hideDeleteIcon()
            }
            path == carPhotoUrl -> {
                carStatus = 0
                findViewById<UploadView>(R.id.upload_view_car).hideDeleteIcon()
            }
            path == controllerPhotoUrl -> {
                controllerStatus = 0
                findViewById<UploadView>(R.id.upload_view_controller).hideDeleteIcon()
            }
            path == frontPhotoUrl -> {
                frontStatus = 0
                findViewById<UploadView>(R.id.upload_view_car_front).hideDeleteIcon()
            }
        }
    }

    private fun submitIfAllUploaded() {
        // Sends nothing while any url is still local or empty. The flag is cleared before
        // submitOrder, so later success callbacks do not send the order again.
        if (drivePhotoUrl.startsWith("http") && carPhotoUrl.startsWith("http") &&
            controllerPhotoUrl.startsWith("http") && frontPhotoUrl.startsWith("http")
        ) {
            submitRequested = false
            submitOrder()
        }
    }

    private fun submitOrder() {
        // Posts the four remote urls together with the order_id extra this activity was started
        // with, plus the shared common parameters.
        HttpHelper.newRequest(this)
            .buildUrl("api/inception/order_authorized/vin_manual_verify_order_create")
            .addParam("licence_pic", drivePhotoUrl)
            .addParam("register_pic", carPhotoUrl)
            .addParam("console_pic", controllerPhotoUrl)
            .addParam("front_pic", frontPhotoUrl)
            .addParam("vin_order_id", intent.getStringExtra("order_id"))
            .addParams(ApiClient.commonParams())
            .request(object : HttpHelper.ResultCallback<JsonObjectInfo<VinManualOrderInfo>>() {
                override fun onSuccess(info: JsonObjectInfo<VinManualOrderInfo>?) {
                    dismissProgress()
                    // When the response does not pass HttpHelper.isSuccess, the server message is
                    // shown and no payment screen opens.
                    if (!HttpHelper.isSuccess(info)) {
                        showToast(info?.msg)
                        return
                    }
                    val data: VinManualOrderInfo = info!!.data
                    val orderId = data.orderId
                    // Opens the payment screen with the new order id and price. When it returns a
                    // result, a REFRESH_VIN_RESULT event is posted and this screen finishes.
                    // Errors are only printed.
                    RxKtResult.with(this@ManualCheckUpActivity)
                        .start(
                            Intent(this@ManualCheckUpActivity, VinCalibrationPayActivity::class.java),
                            "extra_order_id" to orderId,
                            "extra_price" to data.price
                        )
                        .subscribe({
                            EventBus.getDefault().post(EventHolder.EventType.REFRESH_VIN_RESULT)
                            finish()
                        }, { it.printStackTrace() })
                        .bindToActivity(this@ManualCheckUpActivity)
                }

                // On a request failure, the progress is dismissed and the failure message is
                // shown. The photos and their urls stay as they are, so submit can be tapped
                // again.
                override fun onFailed(msg: String?) {
                    dismissProgress()
                    showToast(msg)
                }
            })
    }
}
