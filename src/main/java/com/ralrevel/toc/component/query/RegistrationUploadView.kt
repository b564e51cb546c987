/*
 * Shows a vehicle-registration photo card that lets the user take, preview, replace, clear and
 * upload up to three photos. The card appears only when the online info's mtncOrder has
 * registerShow equal to 1. A tap then opens the camera if there are no photos and the preview
 * otherwise. Both screens return paths through result_pics, and updatePhotos reconciles them with
 * the uploads set, starting one upload per new path. Each upload outcome calls refreshChangeButton
 * to redraw the progress text and its click action, and setCallback must be called before any
 * click.
 */
package com.ralrevel.toc.component.query

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.privetor.activity.R
import com.privetor.component.DrawableTextView
import com.privetor.data.DataLoader
import com.privetor.data.vin.UploadPicBean
import com.ralrevel.qiniu_upload.UploadCallback
import com.ralrevel.qiniu_upload.upload.UploadFile
import com.ralrevel.toc.helper2.ImageLoader
import com.ralrevel.toc.helper2.QiniuUploader
import com.ralrevel.toc.module.accident.RegistrationCameraActivity
import com.ralrevel.toc.module.accident.RegistrationPreviewActivity
import com.ralrevel.toc.module.webview.SimpleWebViewActivity
import com.ralrevel.toc.util.StringUtils
import com.ralrevel.toc.util.bindToActivity
import com.ralrevel.toc.util.gson.isWildcard
import com.ralrevel.toc.util.gson.removeTypeWildcards
import com.ralrevel.toc.util.hide
import com.ralrevel.toc.util.setThrottledClickListener
import com.ralrevel.toc.util.show
import com.branerio.permission.PermissionCallback
import com.branerio.permission.PermissionRequest
import com.branerio.result.RxKtResult
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.makeramen.roundedimageview.RoundedImageView
import org.jetbrains.anko.startActivity
import java.io.File
import java.io.IOException
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * 行驶证照片上传
 */
class RegistrationUploadView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Lateinit, so any click handler that reads it before setCallback throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var callback: PhotoCallback
    fun setCallback(callback: PhotoCallback) {
        this.callback = callback
    }

    /**
     * Kotlin runs initializers in declaration order, so this runs before the fields below are set;
     * initView only registers listeners, so those fields are first read when a click happens.
     */
    init {
        initView()
    }

    /**
     * Number of photo records: updatePhotos sets it to uploads.size and clearPhotos resets it to
     * 0. A value of zero makes a tap open the camera instead of the preview.
     */
    private var photoCount = 0
    private val maxCount = 3
    /**
     * Insertion-ordered set of upload records; UploadInfo equality is by path, so there is one
     * record per absolute path. Its order is the photo order sent to the camera and preview
     * screens.
     */
    private val uploads = linkedSetOf<UploadInfo>()

    /**
     * A new record starts at STATE_UPLOADING, and the uploader callback moves it to STATE_UPLOADED
     * or STATE_FAILED.
     */
    private val STATE_UPLOADING = 1
    private val STATE_UPLOADED = 2
    private val STATE_FAILED = -1

    private fun initView() {
        val onlineInfo = DataLoader.getOnlineInfo()

        val carDetection = onlineInfo.mtncOrder

        //行驶证上传入口控制
        if (carDetection != null && carDetection.registerShow == 1) {
            // The layout is inflated only in this branch, so the child views looked up elsewhere
            // exist only when the card is shown.
            LayoutInflater.from(context).inflate(R.layout.layout_upload_registration, this)
            this.show()
            findViewById<TextView>(R.id.tv_recommend).text = carDetection.registerTips
            findViewById<RelativeLayout>(R.id.rl_take_photo).setThrottledClickListener {
                if (photoCount > 0) {
                    openPreview()
                } else {
                    openCamera()
                }
            }
            findViewById<LinearLayout>(R.id.ll_what_registration).setOnClickListener {
                // While the host reports busy, taps on the help link are ignored.
                if (callback.isBusy()) return@setOnClickListener
                val url = "${DataLoader.getServerURL()}/h5pages/H5pages/carRegisterCertificate"
                callback.activity.startActivity<SimpleWebViewActivity>("url" to url)
            }
            findViewById<DrawableTextView>(R.id.tv_clear).setOnClickListener {
                clearPhotos()
            }
        } else {
            this.hide()
        }
    }

    private fun clearPhotos() {
        //清空当前已上传的照片
        val application = context.applicationContext as Application
        for (uploadInfo in uploads) {
            QiniuUploader.uploadFile(application, uploadInfo.uploadFile)
        }
        // Clearing the set and the count together keeps photoCount equal to uploads.size before
        // resetViews restores the empty card.
        uploads.clear()
        photoCount = 0
        resetViews()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        //行驶证的图片是690*260
        val height = 260f * width / 690
        // Height follows the 690:260 image ratio and keeps the parent's height mode: a width of
        // 1080 gives 260*1080/690 ≈ 406.96, truncated to 406.
        val newHeightMeasureSpec = MeasureSpec.makeMeasureSpec(
            height.toInt(),
            MeasureSpec.getMode(heightMeasureSpec)
        )
        super.onMeasure(widthMeasureSpec, newHeightMeasureSpec)
    }

    private fun openCamera() {
        // Refuses while any record is still uploading, and once the count has reached maxCount
        // (3).
        if (isUploading()) {
            callback.showToast("图片正在上传")
            return
        }
        if (photoCount >= maxCount) {
            callback.showToast("最多只能添加${maxCount}张图片")
            return
        }
        val activity = callback.activity
        PermissionRequest.with(
            activity,
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        ).request(object : PermissionCallback {
            override fun permit() {
                // Sends the current paths to the camera screen with the limit and index photoCount
                // - 1; from the tap handler photoCount is 0, so index is -1. The returned
                // result_pics replaces the photo set through updatePhotos, and errors are only
                // printed.
                ArrayList(uploads.map { it.path }).let { list ->
                    RxKtResult.with(activity)
                        .start(
                            Intent(activity, RegistrationCameraActivity::class.java),
                            "photos" to list,
                            "max" to maxCount,
                            "index" to photoCount - 1
                        )
                        .subscribe({
                            updatePhotos(it.getStringArrayListExtra("result_pics"))
                        }, { it.printStackTrace() }).bindToActivity(activity)
                }
            }

        })
    }

    /**
     * Named picsUrlList on the JVM because its default getter name, getPicsUrl, would clash with
     * the getPicsUrl function below. Unlike that function, it lists every non-null url whatever
     * the record's state.
     */
    @get:JvmName("picsUrlList")
    val picsUrl: List<String>
        get() = uploads.mapNotNull { it.url }

    /**
     * Returns true for an empty set; otherwise every record must have reached STATE_UPLOADED, so a
     * failed record also gives false.
     */
    fun allUploaded(): Boolean {
        uploads.forEach {
            if (it.state != STATE_UPLOADED) {
                return false
            }
        }
        return true
    }

    /**
     * Urls of the uploaded photos, in photo order; photos not (yet) uploaded are left out.
     */
    fun getPicsUrl(): List<String> = uploads.filter { it.state == STATE_UPLOADED && !it.url.isNullOrEmpty() }.map { it.url!! }

    //是否正在上传
    fun isUploading(): Boolean {
        // One record in STATE_UPLOADING is enough to return true.
        uploads.forEach {
            if (it.state == STATE_UPLOADING) {
                return true
            }
        }
        return false
    }

    /**
     * Returns false and does nothing if this path has already finished uploading. Otherwise it
     * starts a fresh upload and returns true, which updatePhotos uses to decide on the toast. A
     * failed or still-uploading record for the same path is replaced, so a retry starts over.
     */
    private fun uploadFile(path: String): Boolean {
        uploads.forEach {
            if (it.path == path && it.state == STATE_UPLOADED) {
                return false
            }
        }
        val application = context.applicationContext as Application
        val uploadFile = UploadFile(File(path), 1)
        val uploadInfo = UploadInfo(uploadFile, STATE_UPLOADING)
        //同一路径的旧记录换成新的上传记录
        uploads.remove(uploadInfo)
        uploads.add(uploadInfo)

        QiniuUploader.uploadWithCallback(application, uploadFile, object : UploadCallback {
            override fun onProgress(progress: Float) {
                //如果需要可以单独添加一个进度条
            }

            // Parses the upload response into UploadPicBean and stores domain plus pic as this
            // record's url.
            override fun onSuccess(json: String) {
                val type = object : TypeToken<UploadPicBean>() {}.type
                //带通配符的参数化类型取其原始类型
                val rawType: Type = if (type is ParameterizedType && isWildcard(type)) type.rawType else removeTypeWildcards(type)
                val picBean = Gson().fromJson<UploadPicBean>(json, rawType)
                uploadInfo.url = picBean.domain + picBean.pic
                uploadInfo.state = STATE_UPLOADED
                refreshChangeButton()

            }

            // The failed record stays in the set, so the change button offers a retry.
            override fun onFailure(e: IOException) {
                uploadInfo.state = STATE_FAILED
                refreshChangeButton()
            }

        })
        return true
    }

    /**
     * Uploading outranks failure. Any in-flight record shows progress with no click action;
     * otherwise any failure offers a retry via reloadPhotos; otherwise the text offers replacement
     * via openPreview. For example, three photos with two uploaded and one failed show 已上传2/3 with
     * the retry action.
     */
    private fun refreshChangeButton() {
        var uploadingCount = 0
        var uploadedCount = 0
        var failedCount = 0
        for (info in uploads) {
            when (info.state) {
                STATE_UPLOADING -> uploadingCount++
                STATE_UPLOADED -> uploadedCount++
                STATE_FAILED -> failedCount++

            }
        }
        if (uploadingCount > 0) {
            findViewById<DrawableTextView>(R.id.tv_change).text =
                "正在上传$uploadedCount/$photoCount"
            findViewById<DrawableTextView>(R.id.tv_change).setOnClickListener(null)
        } else if (failedCount > 0) {
            findViewById<DrawableTextView>(R.id.tv_change).text =
                "已上传$uploadedCount/$photoCount,点击可重试"
            findViewById<DrawableTextView>(R.id.tv_change).setOnClickListener {
                reloadPhotos()
            }
        } else {
            findViewById<DrawableTextView>(R.id.tv_change).text =
                "已上传$uploadedCount/$photoCount,点击可更换"
            findViewById<DrawableTextView>(R.id.tv_change).setOnClickListener {
                openPreview()
            }
        }
    }

    /**
     * Always opens at index 0 with all current paths; its result also goes to updatePhotos, so an
     * empty result clears every photo.
     */
    private fun openPreview() {
        val activity = callback.activity
        ArrayList(uploads.map { it.path }).let { list ->
            RxKtResult.with(activity)
                .start(
                    Intent(activity, RegistrationPreviewActivity::class.java),
                    "photos" to list, "index" to 0
                )
                .subscribe({ updatePhotos(it.getStringArrayListExtra("result_pics")) }, { it.printStackTrace() })
                .bindToActivity(activity)
        }
    }


    /**
     * A null or empty result clears all photos. Otherwise records missing from newPaths are
     * dropped and their files passed to QiniuUploader.uploadFile. Each non-empty path is uploaded
     * unless already done, and the first non-empty path becomes the card image.
     */
    private fun updatePhotos(newPaths: ArrayList<String>?) {
        if (newPaths.isNullOrEmpty()) {
            clearPhotos()
        } else {
            //去掉多余的照片
            val iterator = uploads.iterator()
            while (iterator.hasNext()) {
                val current = iterator.next()
                if (!newPaths.contains(current.path)) {
                    iterator.remove()
                    val application = context.applicationContext as Application
                    QiniuUploader.uploadFile(application, current.uploadFile)
                }
            }
            var isFirstFlag = false
            var isUploading = false
            newPaths.forEach { path ->
                if (StringUtils.isEmpty(path)) {
                    return@forEach
                }
                val result = uploadFile(path)
                if (!isUploading) {
                    // Stays true once any path has started a new upload, so one toast covers the
                    // whole list.
                    isUploading = result
                }
                if (!isFirstFlag) {
                    isFirstFlag = true
                    showFirstPhoto(path)
                }
            }
            if (isUploading) callback.showToast("图片正在上传")
            // Counted after records are dropped and added, so it matches the set size used as the
            // total in refreshChangeButton.
            photoCount = uploads.size
            //显示更换照片按钮
            refreshChangeButton()
        }
    }

    /**
     * A retry resubmits the current paths: uploadFile skips uploaded ones, failed ones start
     * again, and the first photo is redrawn.
     */
    private fun reloadPhotos() {
        val paths = ArrayList(uploads.map { it.path })
        updatePhotos(paths)
    }

    /**
     * Restores the empty card, the reverse of showFirstPhoto.
     */
    private fun resetViews() {
        findViewById<RoundedImageView>(R.id.iv_registration).setImageResource(R.drawable.img_accident_registration_default)
        findViewById<LinearLayout>(R.id.ll_registration_photo).show()
        findViewById<LinearLayout>(R.id.ll_what_registration).show()
        findViewById<DrawableTextView>(R.id.tv_change).hide()
        findViewById<DrawableTextView>(R.id.tv_clear).hide()
    }

    private fun showFirstPhoto(path: String) {
        ImageLoader.with(findViewById<RoundedImageView>(R.id.iv_registration))
            .setPlaceHolderRes(R.drawable.img_accident_registration_default)
            .setFallbackRes(R.drawable.img_accident_registration_default)
            .setOverride(width, height).load("file://$path")
        //隐藏开始拍照和识别机动车规则
        findViewById<LinearLayout>(R.id.ll_registration_photo).hide()
        findViewById<LinearLayout>(R.id.ll_what_registration).hide()
        //显示更换按钮和清除图片按钮
        findViewById<DrawableTextView>(R.id.tv_change).show()
        findViewById<DrawableTextView>(R.id.tv_clear).show()
    }

    /**
     * Upload record for one file; the uploader callbacks change its state and url.
     */
    private class UploadInfo(
        val uploadFile: UploadFile,
        var state: Int,
        var url: String? = null
    ) {

        val path: String = uploadFile.file.absolutePath
        /**
         * Equality and hash use only the absolute path, so the set holds one record per path
         * regardless of state or url.
         */
        override fun hashCode(): Int {
            return path.hashCode()
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false
            other as UploadInfo
            if (path != other.path) return false
            return true
        }
    }

    /**
     * Host hooks: activity is used to launch screens and request permissions, showToast shows
     * messages, and isBusy blocks the help link.
     */
    interface PhotoCallback {
        val activity: Activity

        fun showToast(text: String)

        fun isBusy(): Boolean
    }
}
