/*
 * Runs a screen for filing a correction report against a VIN tied to an order. It loads any
 * earlier report, pre-fills it, and collects four required photos plus optional extra images
 * handled by CorrectVinImageLayout. Each required slot starts uploading through UploadPresenter as
 * soon as a local file is chosen. The presenter's callbacks find their slot by comparing the
 * reported path with the slot's current path, and swap the local path for the returned URL on
 * success. Tapping apply validates the form and then either submits right away or sets
 * pendingSubmit. In the second case, upload success or showImages retries submitReport until every
 * image is uploaded.
 */
package com.ralrevel.toc.module.vin.correct_vin

import android.text.Editable
import android.view.Gravity
import android.view.MotionEvent
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import rx.Observable
import com.privetor.activity.NewBaseActivity
import com.privetor.activity.R
import com.privetor.api.ApiClient
import com.privetor.data.BaseModel
import com.privetor.data.DataLoader
import com.privetor.data.ImgInfo
import com.privetor.data.JsonObjectInfo
import com.privetor.data.vin.VinErrorReport
import com.privetor.net.HttpHelper
import com.privetor.util.BaseDialogBuilder
import com.privetor.util.CommonUtils
import com.privetor.util.ImageHashUtils
import com.privetor.util.UiHelper
import com.ralrevel.toc.helper2.CameraPopupHelper
import com.ralrevel.toc.helper2.SimpleTextWatcher
import com.ralrevel.toc.module.camera.PreviewActivity
import com.ralrevel.toc.module.upload_pic.UploadContract
import com.ralrevel.toc.module.upload_pic.UploadPresenter
import com.ralrevel.toc.module.upload_pic.UploadView
import com.ralrevel.toc.module.webview.SimpleWebViewActivity
import com.ralrevel.toc.tracking.Tracker
import com.ralrevel.toc.util.ToastUtil
import com.ralrevel.toc.util.bindToLife
import com.ralrevel.toc.util.getScreenWidth
import com.ralrevel.toc.util.hide
import com.ralrevel.toc.util.loadCircleImage
import com.ralrevel.toc.util.show
import com.ralrevel.toc.util.toJson
import com.branerio.result.startActivityWithResult
import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.sdk25.coroutines.onClick
import java.util.HashMap
import java.util.concurrent.TimeUnit

/**
 * Each required slot has three fields. A path field is empty for no photo, starts with "http" once
 * uploaded, and otherwise holds a local file still being uploaded. A status field tracks the
 * upload. A local-path field keeps the last local file picked, for the duplicate-image check.
 */
class CorrectVinActivity : NewBaseActivity(), UploadContract,
    CorrectVinView {
    // upload state: 0 idle, 1 uploading, 2 uploaded, 3 failed
    private var driveStatus = 0
    private var carStatus = 0
    private var controllerStatus = 0
    private var frontStatus = 0

    /**
     * Read from the intent in onContentReady, shown on screen and sent as the "vin" parameter on
     * submit.
     */
    private var vin: String? = null

    /**
     * Set when apply is tapped before all uploads are finished. onUploadSuccess and showImages
     * check it and call submitReport, and a successful submitReport clears it.
     */
    private var pendingSubmit = false
    // true while the optional images are not all uploaded
    private var dirty = false

    /**
     * Holds the URLs of the optional images from showImages, without the ADD placeholder tile. It
     * is sent as a JSON "pic" parameter only when it is non-empty.
     */
    private val imagePaths = ArrayList<String>()

    private var drivePath = ""
    private var carPath = ""
    private var controllerPath = ""
    private var frontPath = ""

    /**
     * These are set only when a local file is chosen. Clearing a slot or loading a URL leaves them
     * unchanged, so they can hold a file the slot no longer shows.
     */
    private var driveLocalPath = ""
    private var carLocalPath = ""
    private var controllerLocalPath = ""
    private var frontLocalPath = ""

    /**
     * Created lazily with this activity as its UploadContract. Upload progress, success, failure
     * and start come back through the on-upload overrides below.
     */
    private val presenter by lazy { UploadPresenter(this) }

    override fun getLayoutResId() = R.layout.activity_correct_vin

    override fun onContentReady() {
        // The right-hand title text opens the server's rules page in a web view.
        setupTitleBar("有奖纠错", R.drawable.left_arrow, -1)
        findViewById<TextView>(R.id.tv_right).text = "规则说明"
        findViewById<TextView>(R.id.tv_right).onClick {
            startActivity<SimpleWebViewActivity>("url" to DataLoader.getServerURL() + "/h5pages/H5pages/errorCorrectionRulePer")
        }

        // This splits the screen width, less 45dp of margins and gap, into two columns, with a 3:4
        // height. For example, a 1080px screen at density 3 gives dip(45)=135, so each cell is 472
        // by 354 px.
        val width = (getScreenWidth() - dip(45)) / 2f
        val drive_controller_width = width.toInt()
        val drive_controller_height = (width / 4 * 3).toInt()
        // The left cells (drive, controller) share one params object. The right cells (car, front)
        // share another that adds a 15dp left margin as the column gap.
        val carLayoutParams = LinearLayout.LayoutParams(drive_controller_width, drive_controller_height)
        val cameraLayoutParams = LinearLayout.LayoutParams(drive_controller_width, drive_controller_height)
        cameraLayoutParams.leftMargin = dip(15f)
        findViewById<FrameLayout>(R.id.fl_drive).layoutParams = carLayoutParams
        findViewById<FrameLayout>(R.id.fl_controller).layoutParams = carLayoutParams
        findViewById<FrameLayout>(R.id.fl_car).layoutParams = cameraLayoutParams
        findViewById<FrameLayout>(R.id.fl_car_front).layoutParams = cameraLayoutParams


        // The posted block runs after the first layout pass. It fixes the EditText's measured
        // height as an explicit height, so the box no longer resizes as text is typed. The flag
        // makes it apply once.
        var needsLayout = true
        findViewById<EditText>(R.id.et_correct_desc).post {
            if (!needsLayout) return@post
            val height = findViewById<EditText>(R.id.et_correct_desc).height
            val cameraLayoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height)
            findViewById<EditText>(R.id.et_correct_desc).layoutParams = cameraLayoutParams
            needsLayout = false
        }

        // Both vin and order_id are required. At this point no input exists, so the overridden
        // finish goes straight to super.finish without a dialog.
        vin = intent.getStringExtra("vin")
        if (vin.isNullOrEmpty()) {
            finish()
        }

        val correctVinId = intent.getStringExtra("order_id")
        if (correctVinId.isNullOrEmpty()) {
            finish()
        }

        findViewById<TextView>(R.id.tv_vin).text = vin

        // Pre-fills text and photos from any earlier report for this order.
        loadReport()

        // If the slot holds a photo, it opens a preview. A returned list with one item means the
        // photo was kept or replaced, and an empty or null list means it was deleted. The upload
        // runs again only if the path changed or the last upload failed (status 3), so reopening
        // an uploaded photo doesn't upload it twice. An empty slot instead opens the single-photo
        // picker with this slot's mask image.
        findViewById<ImageView>(R.id.img_drive).onClick {
            UiHelper.hideKeyboard(findViewById<EditText>(R.id.et_correct_desc))
            if (drivePath.isNotEmpty()) {
                startActivityWithResult<PreviewActivity>("list" to arrayListOf(ImgInfo(drivePath)))
                    .map {
                        it.getSerializableExtra("list") as? List<ImgInfo>
                    }
                    .subscribe {
                        if (it?.isNotEmpty() == true) {
                            val path = it.get(0).path
                            if (path != drivePath || driveStatus == 3) {
                                updateDrivePhoto(path)
                            }
                        } else {
                            updateDrivePhoto("")
                        }
                    }.bindToLife(this@CorrectVinActivity)
            } else {
                CameraPopupHelper.showSinglePicker(
                    findViewById(R.id.img_drive),
                    this@CorrectVinActivity,
                    R.drawable.img_drive_vertical
                ) {
                    updateDrivePhoto(it)
                }
            }
        }
        // Same preview-or-pick flow as the drive slot, for the vehicle-licence slot.
        findViewById<ImageView>(R.id.img_car).onClick {
            UiHelper.hideKeyboard(findViewById<EditText>(R.id.et_correct_desc))
            if (carPath.isNotEmpty()) {
                startActivityWithResult<PreviewActivity>("list" to arrayListOf(ImgInfo(carPath)))
                    .map {
                        it.getSerializableExtra("list") as? List<ImgInfo>
                    }
                    .subscribe {
                        if (it?.isNotEmpty() == true) {
                            val path = it.get(0).path
                            if (path != carPath || carStatus == 3) {
                                updateCarPhoto(path)
                            }
                        } else {
                            updateCarPhoto("")
                        }
                    }.bindToLife(this@CorrectVinActivity)
            } else {
                CameraPopupHelper.showSinglePicker(
                    findViewById(R.id.img_car),
                    this@CorrectVinActivity,
                    R.drawable.img_mask_register_license
                ) {
                    updateCarPhoto(it)
                }
            }
        }
        // Same preview-or-pick flow, for the console slot.
        findViewById<ImageView>(R.id.img_controller).onClick {
            UiHelper.hideKeyboard(findViewById<EditText>(R.id.et_correct_desc))
            if (controllerPath.isNotEmpty()) {
                startActivityWithResult<PreviewActivity>("list" to arrayListOf(ImgInfo(controllerPath)))
                    .map {
                        it.getSerializableExtra("list") as? List<ImgInfo>
                    }
                    .subscribe {
                        if (it?.isNotEmpty() == true) {
                            val path = it.get(0).path
                            if (path != controllerPath || controllerStatus == 3) {
                                updateControllerPhoto(path)
                            }
                        } else {
                            updateControllerPhoto("")
                        }
                    }.bindToLife(this@CorrectVinActivity)
            } else {
                CameraPopupHelper.showSinglePicker(
                    findViewById(R.id.img_car),
                    this@CorrectVinActivity,
                    R.drawable.img_mask_controller
                ) {
                    updateControllerPhoto(it)
                }
            }
        }
        // Same preview-or-pick flow, for the car-front slot.
        findViewById<ImageView>(R.id.img_car_front).onClick {
            UiHelper.hideKeyboard(findViewById<EditText>(R.id.et_correct_desc))
            if (frontPath.isNotEmpty()) {
                startActivityWithResult<PreviewActivity>("list" to arrayListOf(ImgInfo(frontPath)))
                    .map {
                        it.getSerializableExtra("list") as? List<ImgInfo>
                    }
                    .subscribe {
                        if (it?.isNotEmpty() == true) {
                            val path = it.get(0).path
                            if (path != frontPath || frontStatus == 3) {
                                updateFrontPhoto(path)
                            }
                        } else {
                            updateFrontPhoto("")
                        }
                    }.bindToLife(this@CorrectVinActivity)
            } else {
                CameraPopupHelper.showSinglePicker(
                    findViewById(R.id.img_car),
                    this@CorrectVinActivity,
                    R.drawable.img_mask_front
                ) {
                    updateFrontPhoto(it)
                }
            }
        }

        // Shows how many characters are left out of 200. For example, 37 typed characters shows
        // 163.
        findViewById<EditText>(R.id.et_correct_desc).addTextChangedListener(object :
            SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                findViewById<TextView>(R.id.tv_num).text =
                    "还可输入${200 - s.toString().length}字"
            }
        })

        // Each slot's delete icon clears that slot back to its placeholder.
        findViewById<UploadView>(R.id.upload_view_drive).setDeleteListener {
            updateDrivePhoto("")
        }
        findViewById<UploadView>(R.id.upload_view_car).setDeleteListener {
            updateCarPhoto("")
        }
        findViewById<UploadView>(R.id.upload_view_controller).setDeleteListener {
            updateControllerPhoto("")
        }
        findViewById<UploadView>(R.id.upload_view_car_front).setDeleteListener {
            updateFrontPhoto("")
        }

        // Checks run in order, and the first failure shows a toast and stops. The order is:
        // network, non-blank description, all four required photos present, no duplicates among
        // the four local files, then the optional-image duplicate check.
        findViewById<TextView>(R.id.tv_apply).onClick {
            if (!CommonUtils.isNetworkAvailable(this@CorrectVinActivity)) {
                ToastUtil.showToast(this@CorrectVinActivity, "似乎已断开与互联网连接")
                return@onClick
            }

            val description = findViewById<EditText>(R.id.et_correct_desc).text

            if (description.trim().isEmpty()) {
                ToastUtil.showToast(this@CorrectVinActivity, "请填写纠错内容")
                return@onClick
            }

            //校验是否有图片
            if (drivePath.isEmpty() || carPath.isEmpty() || controllerPath.isEmpty() || frontPath.isEmpty()) {
                ToastUtil.showToast(this@CorrectVinActivity, "请上传图片")
                return@onClick
            }

            // The hash comparison runs only when all four slots were picked locally. If any slot
            // came from a server URL with no local file, this check is skipped.
            if (driveLocalPath.isNotEmpty() && carLocalPath.isNotEmpty() && controllerLocalPath.isNotEmpty() && frontLocalPath.isNotEmpty()) {
                val imagePathList = ArrayList<String>()
                imagePathList.add(driveLocalPath)
                imagePathList.add(carLocalPath)
                imagePathList.add(controllerLocalPath)
                imagePathList.add(frontLocalPath)
                if(ImageHashUtils.hasDuplicateImages(imagePathList))
                {
                    ToastUtil.showToast(this@CorrectVinActivity, "请勿将同一张照片重复上传")
                    return@onClick
                }
            }

            // The layout's own duplicate check returns false to stop the submit.
            if (!findViewById<CorrectVinImageLayout>(R.id.img_layout).checkDuplicates())
                return@onClick

            // The progress message stays up until submitReport's callbacks, or onUploadFailed
            // while a submit is pending, dismiss it.
            showMessage("上传中")
            // A failed slot still holds its local path, because onUploadFailed doesn't change it.
            // Passing the same path back in restarts that upload.
            if (driveStatus == 3) {
                updateDrivePhoto(drivePath)
            }
            if (carStatus == 3) {
                updateCarPhoto(carPath)
            }
            if (controllerStatus == 3) {
                updateControllerPhoto(controllerPath)
            }
            if (frontStatus == 3) {
                updateFrontPhoto(frontPath)
            }
            // Restarts the optional-image uploads when the counts from updateSize don't match.
            if (dirty) {
                findViewById<CorrectVinImageLayout>(R.id.img_layout).resumeUpload()
            }
            // If everything is already uploaded, it submits now. Otherwise pendingSubmit makes the
            // upload callbacks submit once the last upload ends.
            if (drivePath.startsWith("http") && carPath.startsWith("http") && controllerPath.startsWith(
                    "http"
                )
                && frontPath.startsWith("http") && !dirty
            ) {
                submitReport()
            } else {
                pendingSubmit = true
            }
        }

        // While the description can scroll, this stops the parent from stealing the gesture, and
        // gives control back on ACTION_UP. Returning false lets the EditText still handle the
        // touch itself.
        findViewById<EditText>(R.id.et_correct_desc).setOnTouchListener { view, event ->
            if (view.id == R.id.et_correct_desc) {
                val textScrollable = canScrollText(findViewById<EditText>(R.id.et_correct_desc))
                if (textScrollable) {
                    view.parent.requestDisallowInterceptTouchEvent(true)
                    if (event.action == MotionEvent.ACTION_UP)
                        view.parent.requestDisallowInterceptTouchEvent(false)
                }
            }
            return@setOnTouchListener false
        }
    }

    /**
     * lastOffset is the content height minus the visible height. For example, with 600 of content
     * and 400 visible, lastOffset is 200, and scrollY 0 gives 0 < 199, so it returns true. With
     * 300 of content, lastOffset is -100, and both tests fail at scrollY 0, so it returns false.
     */
    private fun canScrollText(editText: EditText): Boolean {
        val offset = editText.scrollY // typical: 0 .. ((lineCount * lineHeight) - scrollView height)
        val lineCount = editText.layout.height // == lineCount * lineHeight
        val height = editText.height - editText.compoundPaddingTop - editText.compoundPaddingBottom
        val lastOffset = lineCount - height
        if (lastOffset == 0) return false
        return offset > 0 || offset < lastOffset - 1
    }

    private fun updateDrivePhoto(path: String) {
        drivePath = path
        driveStatus = 0
        if (path.isEmpty()) {
            findViewById<ImageView>(R.id.img_drive).setImageResource(R.drawable.bg_driving_license)
            findViewById<UploadView>(R.id.upload_view_drive).hideDeleteIcon()
            findViewById<UploadView>(R.id.upload_view_drive).hide()
            findViewById<LinearLayout>(R.id.ll_drive_add).show()
        } else if (path.startsWith("http")) {
            findViewById<ImageView>(R.id.img_drive).loadCircleImage(path)
            findViewById<UploadView>(R.id.upload_view_drive).show()
            findViewById<LinearLayout>(R.id.ll_drive_add).hide()
            driveStatus = 2
            drivePath = path
            findViewById<UploadView>(R.id.upload_view_drive).showDone()
        } else {
            findViewById<ImageView>(R.id.img_drive).loadCircleImage("file://$path")
            driveLocalPath = path
            findViewById<UploadView>(R.id.upload_view_drive).show()
            findViewById<LinearLayout>(R.id.ll_drive_add).hide()
            // drivePath equals path here. The upload callbacks find this slot by that same string
            // until onUploadSuccess swaps it for the URL.
            presenter.upload(drivePath)
        }
        refreshMustUploadCount()

    }

    /**
     * Same three-way handling as updateDrivePhoto, for the vehicle-licence slot.
     */
    private fun updateCarPhoto(path: String) {
        carPath = path
        carStatus = 0
        if (path.isEmpty()) {
            findViewById<ImageView>(R.id.img_car).setImageResource(R.drawable.bg_car_certificate)
            findViewById<UploadView>(R.id.upload_view_car).hideDeleteIcon()
            findViewById<UploadView>(R.id.upload_view_car).hide()
            findViewById<LinearLayout>(R.id.ll_car_add).show()
        } else if (path.startsWith("http")) {
            findViewById<ImageView>(R.id.img_car).loadCircleImage(path)
            findViewById<UploadView>(R.id.upload_view_car).show()
            findViewById<LinearLayout>(R.id.ll_car_add).hide()
            carStatus = 2
            carPath = path
            findViewById<UploadView>(R.id.upload_view_car).showDone()
        } else {
            findViewById<ImageView>(R.id.img_car).loadCircleImage("file://$path")
            carLocalPath = path
            findViewById<UploadView>(R.id.upload_view_car).show()
            findViewById<LinearLayout>(R.id.ll_car_add).hide()
            presenter.upload(carPath)
        }
        refreshMustUploadCount()
    }

    /**
     * Same three-way handling as updateDrivePhoto, for the console slot.
     */
    private fun updateControllerPhoto(path: String) {
        controllerPath = path
        controllerStatus = 0
        if (path.isEmpty()) {
            findViewById<ImageView>(R.id.img_controller).setImageResource(R.drawable.img_controller)
            findViewById<UploadView>(R.id.upload_view_controller).hideDeleteIcon()
            findViewById<UploadView>(R.id.upload_view_controller).hide()
            findViewById<LinearLayout>(R.id.ll_controller_add).show()
        } else if (path.startsWith("http")) {
            findViewById<ImageView>(R.id.img_controller).loadCircleImage(path)
            findViewById<UploadView>(R.id.upload_view_controller).show()
            findViewById<LinearLayout>(R.id.ll_controller_add).hide()
            controllerStatus = 2
            controllerPath = path
            findViewById<UploadView>(R.id.upload_view_controller).showDone()
        } else {
            findViewById<ImageView>(R.id.img_controller).loadCircleImage("file://$path")
            controllerLocalPath = path
            findViewById<UploadView>(R.id.upload_view_controller).show()
            findViewById<LinearLayout>(R.id.ll_controller_add).hide()
            presenter.upload(controllerPath)
        }
        refreshMustUploadCount()
    }

    /**
     * Same three-way handling as updateDrivePhoto, for the car-front slot.
     */
    private fun updateFrontPhoto(path: String) {
        frontPath = path
        frontStatus = 0
        if (path.isEmpty()) {
            findViewById<ImageView>(R.id.img_car_front).setImageResource(R.drawable.img_car_front)
            findViewById<UploadView>(R.id.upload_view_car_front).hideDeleteIcon()
            findViewById<UploadView>(R.id.upload_view_car_front).hide()
            findViewById<LinearLayout>(R.id.ll_car_front_add).show()
        } else if (path.startsWith("http")) {
            findViewById<ImageView>(R.id.img_car_front).loadCircleImage(path)
            findViewById<UploadView>(R.id.upload_view_car_front).show()
            findViewById<LinearLayout>(R.id.ll_car_front_add).hide()
            frontStatus = 2
            frontPath = path
            findViewById<UploadView>(R.id.upload_view_car_front).showDone()
        } else {
            findViewById<ImageView>(R.id.img_car_front).loadCircleImage("file://$path")
            frontLocalPath = path
            findViewById<UploadView>(R.id.upload_view_car_front).show()
            findViewById<LinearLayout>(R.id.ll_car_front_add).hide()
            presenter.upload(frontPath)
        }
        refreshMustUploadCount()
    }

    /**
     * Counts only finished uploads (status 2). For example, two done, one uploading and one failed
     * shows 2/4.
     */
    private fun refreshMustUploadCount() {
        var successNum = 0
        if (driveStatus == 2) successNum++
        if (carStatus == 2) successNum++
        if (controllerStatus == 2) successNum++
        if (frontStatus == 2) successNum++
        findViewById<TextView>(R.id.tv_must_num).text = "必传图片（已上传$successNum/4张）"
    }

    /**
     * The slot is matched by its current path. If the slot was cleared or replaced during the
     * upload, the callback for the old path matches no branch and is ignored.
     */
    override fun onUploadProgress(path: String, progress: Int) {
        if (path == drivePath) {
            driveStatus = 1
            findViewById<UploadView>(R.id.upload_view_drive).showProgress(progress)
        } else if (path == carPath) {
            carStatus = 1
            findViewById<UploadView>(R.id.upload_view_car).showProgress(progress)
        } else if (path == controllerPath) {
            controllerStatus = 1
            findViewById<UploadView>(R.id.upload_view_controller).showProgress(progress)
        } else if (path == frontPath) {
            frontStatus = 1
            findViewById<UploadView>(R.id.upload_view_car_front).showProgress(progress)
        }
    }

    /**
     * Replacing the path with the URL is what makes the "http" checks in the apply handler and
     * submitReport pass for this slot. submitReport checks every condition again, so only the
     * callback that completes the set actually sends the request.
     */
    override fun onUploadSuccess(path: String, url: String) {
        if (path == drivePath) {
            driveStatus = 2
            drivePath = url
            findViewById<UploadView>(R.id.upload_view_drive).showDone()
        } else if (path == carPath) {
            carStatus = 2
            carPath = url
            findViewById<UploadView>(R.id.upload_view_car).showDone()
        } else if (path == controllerPath) {
            controllerStatus = 2
            controllerPath = url
            findViewById<UploadView>(R.id.upload_view_controller).showDone()
        } else if (path == frontPath) {
            frontStatus = 2
            frontPath = url
            findViewById<UploadView>(R.id.upload_view_car_front).showDone()
        }
        refreshMustUploadCount()
        if (pendingSubmit) {
            submitReport()
        }
    }

    /**
     * The path stays local, so a later apply or a preview round-trip can restart the upload. While
     * a submit is pending, this shows how many slots failed and dismisses the progress message.
     */
    override fun onUploadFailed(path: String) {
        if (path == drivePath) {
            driveStatus = 3
            findViewById<UploadView>(R.id.upload_view_drive).showFailed()
        } else if (path == carPath) {
            carStatus = 3
            findViewById<UploadView>(R.id.upload_view_car).showFailed()
        } else if (path == controllerPath) {
            controllerStatus = 3
            findViewById<UploadView>(R.id.upload_view_controller).showFailed()
        } else if (path == frontPath) {
            frontStatus = 3
            findViewById<UploadView>(R.id.upload_view_car_front).showFailed()
        }
        if (pendingSubmit) {
            var failCount = 0
            if (driveStatus == 3) failCount++
            if (carStatus == 3) failCount++
            if (controllerStatus == 3) failCount++
            if (frontStatus == 3) failCount++
            if (failCount > 0) {
                ToastUtil.showToast(this, "有" + failCount + "张图片上传失败")
                dismissProgress()
            }
        }
    }

    /**
     * Resets the slot's status and hides its delete icon for the length of the upload.
     */
    override fun onUploadStart(path: String) {
        if (path == drivePath) {
            driveStatus = 0
            findViewById<UploadView>(R.id.upload_view_drive).hideDeleteIcon()
        } else if (path == carPath) {
            carStatus = 0
            findViewById<UploadView>(R.id.upload_view_car).hideDeleteIcon()
        } else if (path == controllerPath) {
            controllerStatus = 0
            findViewById<UploadView>(R.id.upload_view_controller).hideDeleteIcon()
        } else if (path == frontPath) {
            frontStatus = 0
            findViewById<UploadView>(R.id.upload_view_car_front).hideDeleteIcon()
        }
    }


    /**
     * Receives the optional-image list from the image layout. A pending submit is retried here,
     * since this may be the last upload to finish.
     */
    override fun showImages(imgList: ArrayList<ImgInfo>) {
        imagePaths.clear()
        imagePaths.addAll(imgList.filter { it.type != ImgInfo.ADD }.map { it.url })
        if (pendingSubmit) {
            submitReport()
        }
    }

    /**
     * dirty is true whenever the two counts differ (for example, 2 and 3), and that blocks
     * submitReport. The label uses the layout's maxNumber as its total. When max is 0, the label
     * drops the count.
     */
    override fun updateSize(size: Int, max: Int) {
        findViewById<TextView>(R.id.tv_option_num).text =
            "选填图片（已上传$size/${findViewById<CorrectVinImageLayout>(R.id.img_layout).maxNumber}张）"
        dirty = size != max
        if (max == 0)
            findViewById<TextView>(R.id.tv_option_num).text = "选填图片"
    }

    /**
     * The guard repeats the apply handler's check so callers can call this at any time, and it
     * does nothing until all uploads are done. Clearing pendingSubmit first stops later callbacks
     * from sending a second request.
     */
    private fun submitReport() {
        if (drivePath.startsWith("http") && carPath.startsWith("http") && controllerPath.startsWith(
                "http"
            )
            && frontPath.startsWith("http") && !dirty
        ) {
            pendingSubmit = false
            Tracker().putParam("来源", "有奖纠错页面").onEvent("有奖纠错提交")
            val photo = HashMap<String, String>()
            if (imagePaths.isNotEmpty())
                photo["pic"] = imagePaths.toJson()!!

            hideEmptyView()
            HttpHelper.newRequest(this)
                .setUrl("car_vin_correct_authorized/submit")
                .addParams(photo)
                .addParam("vin", vin)
                .addParam("content", findViewById<EditText>(R.id.et_correct_desc).text.trim().toString())
                .addParam("drive_licence_pic", drivePath)
                .addParam("vehicle_licence_pic", carPath)
                .addParam("console_pic", controllerPath)
                .addParam("front_pic", frontPath)
                .addParam("order_no", intent.getStringExtra("order_id"))
                .addParams(ApiClient.commonParams())
                .post(object : HttpHelper.ResultCallback<com.google.gson.JsonObject>() {
                    // The server message is shown either way, but the screen closes only when the
                    // returned status is true.
                    override fun onSuccess(result: com.google.gson.JsonObject?) {
                        dismissProgress()
                        val data = BaseModel(result?.toString())
                        showToast(data.msg)
                        if (!data.status) return
                        scheduleFinish()
                    }

                    override fun onFailed(err: String?) {
                        dismissProgress()
                        showToast(err)
                    }
                })
        }
    }

    /**
     * After two seconds it calls super.finish directly, skipping the discard dialog that the
     * filled-in form would otherwise trigger. It is bound to the activity's life.
     */
    private fun scheduleFinish() {
        Observable.interval(2000, TimeUnit.MILLISECONDS)
            .subscribe {
                super.finish()
            }.bindToLife(this)
    }


    /**
     * Fetches the earlier report for this order. If the response is not a success, it shows the
     * message and closes after the delay. On success, fillReport fills the form.
     */
    private fun loadReport() {
        hideEmptyView()
        HttpHelper.newRequest(this)
            .setUrl("car_vin_correct_authorized/report")
            .addParam("order_no", intent.getStringExtra("order_id"))
            .addParams(ApiClient.commonParams())
            .get(object : HttpHelper.ResultCallback<JsonObjectInfo<VinErrorReport>>() {
                override fun onSuccess(resp: JsonObjectInfo<VinErrorReport>?) {
                    dismissProgress()
                    if (!HttpHelper.isSuccess(resp)) {
                        showToast(resp?.msg)
                        scheduleFinish()
                        return
                    }
                    val data = resp!!.data
                    fillReport(data)
                }

                override fun onFailed(err: String?) {
                    dismissProgress()
                    showToast(err)
                }
            })
    }

    /**
     * Only non-blank fields are applied. Each photo goes through its slot's update method. A value
     * starting with "http" appears as already uploaded, and any other value is uploaded as a local
     * file. Optional images go to the image layout.
     */
    private fun fillReport(data: VinErrorReport) {
        if (!data.content.isNullOrBlank()) {
            findViewById<EditText>(R.id.et_correct_desc).setText(data.content)
        }
        if (!data.driveLicencePic.isNullOrBlank()) {
            updateDrivePhoto(data.driveLicencePic!!)
        }
        if (!data.vehicleLicencePic.isNullOrBlank()) {
            updateCarPhoto(data.vehicleLicencePic!!)
        }
        if (!data.consolePic.isNullOrBlank()) {
            updateControllerPhoto(data.consolePic ?: "")
        }
        if (!data.frontPic.isNullOrBlank()) {
            updateFrontPhoto(data.frontPic ?: "")
        }
        if (data.pic != null && data.pic!!.isNotEmpty()) {
            findViewById<CorrectVinImageLayout>(R.id.img_layout).setImageList(data.pic!!)
        }
    }

    /**
     * If the user has entered anything, it asks before leaving. Choosing the positive button
     * leaves through super.finish, and closing the dialog keeps the screen open.
     */
    override fun finish() {
        if (hasUnsavedInput()) {
            BaseDialogBuilder(this)
                .setMessageGravity(Gravity.CENTER)
                .setMessage("是否放弃本次纠错？")
                .setPositiveText("放弃")
                .setPositiveListener { super.finish() }
                .create().show()
            return
        }
        super.finish()
    }

    /**
     * This counts the description (ignoring surrounding whitespace) and any required slot holding
     * a local path or URL. Optional images are not considered.
     */
    private fun hasUnsavedInput(): Boolean {
        val text = findViewById<EditText>(R.id.et_correct_desc).text
        return text.trim().isNotEmpty() || drivePath.isNotEmpty() || carPath.isNotEmpty() || controllerPath.isNotEmpty() || frontPath.isNotEmpty()
    }
}
