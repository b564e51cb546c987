/*
 * Runs a live camera preview, passes preview frames to a VIN recognizer and, on the first
 * non-empty result, returns that result to the hosting activity as RESULT_OK and finishes it. Once
 * camera and storage permissions are granted, the recognizer and its template info are loaded, a
 * finder overlay is added and the camera is opened. The preview itself is started by
 * cameraInitTask, which is posted both from the permission callback and from surfaceCreated.
 * onPreviewFrame hands at most one frame at a time to a one-thread executor; the executor fills
 * the shared frameData and calls recognize while holding the lock on frameData, and onDestroy
 * takes the same lock before releasing the recognizer. A gallery pick can return a chosen image
 * path instead of a scan result.
 */
package com.ralrevel.toc.module.scan

import com.ralrevel.toc.util.setTopDrawable
import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.graphics.Rect
import android.graphics.YuvImage
import android.hardware.Camera
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.os.Vibrator
import android.util.Log
import android.view.LayoutInflater
import android.view.SurfaceHolder
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import rx.Observable
import rx.Subscriber
import com.privetor.activity.R
import com.privetor.activity.comstoncamera.PhotoUtils
import com.privetor.data.DataLoader
import com.privetor.data.OnlineInfo
import com.privetor.fragment.BaseFragment
import com.privetor.util.AnalyticsTracker
import com.privetor.util.ImageUtils
import com.ralrevel.toc.module.orc.core.FrameData
import com.ralrevel.toc.module.orc.model.OcrResult
import com.ralrevel.toc.module.orc.core.ScreenHelper
import com.ralrevel.toc.module.orc.core.VinCameraHelper
import com.ralrevel.toc.module.orc.core.VinRecognizer
import com.ralrevel.toc.module.orc.view.VinFinderView
import com.ralrevel.toc.util.bindToFragment
import com.ralrevel.toc.util.colorOf
import com.branerio.permission.PermissionRequest
import com.branerio.result.RxActivityResult
import com.kernal.smartvisionocr.utils.KernalLSCXMLInformation
import com.dranotia.photoalbum.PhotoAlbum
import com.dranotia.photoalbum.data.PhotoAlbumConfig
import kotlinx.android.synthetic.main.layout_vin_scan_fragment.*
import org.jetbrains.anko.sdk25.coroutines.onClick
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * Registers itself as the surface holder callback in onViewReady and passes itself to
 * startPreview; onPreviewFrame is where recognition is driven from.
 */
class VinScanFragment : BaseFragment(), Camera.PreviewCallback, SurfaceHolder.Callback {
    private var recognizer: VinRecognizer? = null
    var vinFinderView: VinFinderView? = null
    private var displayRotation = 0
    private var camera: Camera? = null
    private var previewAngle = 0
    private var vibrator: Vibrator? = null
    private var vinResult: OcrResult? = null
    private var previewReady = false
    /**
     * Incremented on the preview callback thread and decremented on the executor thread; a frame
     * is submitted only while this is zero.
     */
    @Volatile
    private var pendingFrameCount = 0
    private var previewSize: Camera.Size? = null
    private var surfaceHolder: SurfaceHolder? = null
    /**
     * Tracks the torch for the toggle button; cameraInitTask resets it to false, and
     * startCameraPreview turns the flash back on when it is set.
     */
    private var flashOn = false
    private var screenWidth: Int? = 0
    private var screenHeight: Int? = 0
    private var screenHelper: ScreenHelper? = null
    private val recognitionRegions: ArrayList<Int> = ArrayList()
    private var templateInfo: KernalLSCXMLInformation? = null
    /**
     * Index into templateInfo.template; the code here never assigns it, so it stays at template 0.
     */
    private var templateIndex = 0
    /**
     * Set by updateTemplateMode and forwarded to every startPreview call.
     */
    private var yyzzMode = false

    /**
     * The first startCameraPreview call only opens the camera and leaves starting the preview to
     * cameraInitTask. Later calls, made after onPause closed the camera, start the preview
     * directly.
     */
    private var cameraNotStarted = true
    // 只有一帧执行识别
    private val recognizeExecutor = ThreadPoolExecutor(1, 1, 3, TimeUnit.MILLISECONDS, ArrayBlockingQueue(1))
    /**
     * Reused for every frame; its monitor also keeps recognize and release from overlapping.
     */
    private val frameData = FrameData()

    /**
     * Once set, by a result or by onDestroy, onPreviewFrame ignores all further frames, so at most
     * one result is delivered.
     */
    var isResultFound = false

    override fun createContentView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater!!.inflate(R.layout.layout_vin_scan_fragment, container, false)
    }

    override fun onViewReady() {
        // Needed before any frame arrives, so that a full pool discards the work rather than
        // throwing on the camera thread.
        recognizeExecutor.rejectedExecutionHandler = ThreadPoolExecutor.DiscardPolicy()
        screenHelper = ScreenHelper(activity)
        displayRotation = activity?.windowManager?.defaultDisplay?.rotation ?: 0
        loadScreenSize()
        surfaceHolder = surfaceView.holder
        surfaceHolder?.addCallback(this)
        surfaceHolder?.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS)
        // The grant callback builds the scanner; a denial closes the activity.
        with(PermissionRequest.with(activity, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            request(object : com.branerio.permission.PermissionCallback {
                override fun permit() {
                    //初始化VIN码识别服务接口的初始化
                    recognizer = VinRecognizer(activity)
                    // init runs before loadTemplateInfo, and addFinderViewForTemplate reads the
                    // templateInfo loaded here.
                    recognizer!!.init()
                    templateInfo = recognizer!!.loadTemplateInfo()
                    addFinderViewForTemplate()
                    startCameraPreview()
                    // Starts the preview if the surface already exists; otherwise surfaceCreated
                    // posts the same task later.
                    activity?.runOnUiThread(cameraInitTask)
                }
            }
                    //当被拒绝时，被拒绝的权限列表
                    , object : com.branerio.permission.DenyListener {
                override fun deny(permissions: List<String>?) {
                    activity?.finish()
                }
            })
        }
        cb_flash.onClick {
            if (!flashOn) {
                flashOn = true
                VinCameraHelper.getInstance(context).turnOnFlash(camera)
                cb_flash.text = "轻触关闭手电筒"
                cb_flash.setTopDrawable(ContextCompat.getDrawable(context!!, R.drawable.flashlight_on))
            } else {
                flashOn = false
                VinCameraHelper.getInstance(context).turnOffFlash(camera)
                cb_flash.text = "轻触点亮手电筒"
                cb_flash.setTopDrawable(ContextCompat.getDrawable(context!!, R.drawable.flashlight_off))
            }
        }
        // Opens the album for a single image with no camera tile. The picked path is returned
        // under "vin_scan_path"; errors are only printed.
        dt_photo.onClick {
            AnalyticsTracker.reportKeyValueEvent("流识别页面点击选择行驶证照片", "来源", "车架号流识别页面")
            val config = PhotoAlbumConfig.PhotoAlbumConfigBuilder()
                    .setStatusBarColor(colorOf(context!!, com.dranotia.toasty.R.color.colorPrimaryDark))
                    .setToolbarColor(colorOf(context!!, com.dranotia.toasty.R.color.colorPrimary))
                    .setTextColor(colorOf(context!!, R.color.text1))
                    .build()
            PhotoAlbumConfig.setConfig(config)
            RxActivityResult.with(context)
                    .start(PhotoAlbum(context).setLimitCount(1).setShowCamera(false).getStartIntent())
                    .map { data -> data?.data }
                    .map { uri -> uri?.path }
                    .subscribe({ path ->
                        val intent = Intent()
                        intent.putExtra("vin_scan_path", path)
                        activity?.setResult(Activity.RESULT_OK, intent)
                        activity?.finish()
                    }, { e -> e.printStackTrace() })
                    .bindToFragment(this@VinScanFragment)
        }


        updateGuideText()
    }

    private fun updateGuideText() {
        val onlineInfo = DataLoader.getOnlineInfo()
        if (shouldShowGuide(onlineInfo)) {
            txt_scan_guid.visibility = View.VISIBLE
            txt_scan_guid.text = getGuideText(onlineInfo)
        } else {
            txt_scan_guid.visibility = View.GONE
        }
    }

    private fun getGuideText(onlineInfo: OnlineInfo): CharSequence {
        val vinScanGuid = onlineInfo.vinScanGuid
        return vinScanGuid?.text ?: "推荐扫描行驶证，查询成功率更高"
    }

    /**
     * Shows the guide only when vinScanGuid exists, its type is 1, and the business type argument
     * is "3", "26" or "7". A missing argument becomes "", which never matches.
     */
    private fun shouldShowGuide(onlineInfo: OnlineInfo): Boolean {
        val bussinessType = arguments?.getString(BUSINESS_TYPE_KEY) ?: ""
        val vinScanGuid = onlineInfo.vinScanGuid
        return vinScanGuid != null
                && vinScanGuid.type == 1
                && (bussinessType == "3"
                || bussinessType == "26"
                || bussinessType == "7")
    }

    /**
     * Leaves no overlay when there are no templates or when templateIndex is past the end. The
     * overlay is inserted at child index 1, so it draws above child 0 and below any later
     * children.
     */
    private fun addFinderViewForTemplate() {
        templateInfo?.run {
            if (template == null || template.isEmpty()) {
                return
            }
            if (template.size <= templateIndex) {
                return
            }
            vinFinderView = VinFinderView(activity!!,
                    this, template[templateIndex].templateType)
            rlVinScan.addView(vinFinderView, 1)
        }
    }

    /**
     * Acts only while camera is null, so repeated onResume calls do not reopen it. Exceptions are
     * printed and swallowed, which leaves camera null.
     */
    private fun startCameraPreview() {
        try {
            if (camera == null) {
                camera = VinCameraHelper.getInstance(activity).openCamera(0, camera)
                previewAngle = VinCameraHelper.getInstance(activity).getPreviewAngle(displayRotation)

                if (!cameraNotStarted) {
                    VinCameraHelper.getInstance(activity).
                            startPreview(this, surfaceHolder, activity, camera,
                                    screenHeight!!.toFloat() / screenWidth!!, recognitionRegions,
                                    false, previewAngle, yyzzMode)
                    if (flashOn) VinCameraHelper.getInstance(activity).turnOnFlash(camera)
                }
                cameraNotStarted = false
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Type 1 only detaches the callback and stops the preview, keeping the camera. Any other value
     * closes the camera and stores what closeCamera returns. Both callers here pass 0.
     */
    private fun releaseCamera(releaseType: Int) {
        if (camera != null) {
            if (releaseType == 1) {
                camera?.setPreviewCallback(null)
                camera?.stopPreview()
            } else {
                // startCameraPreview reopens the camera only when this leaves the field null.
                camera = VinCameraHelper.getInstance(activity).closeCamera(camera)
            }
        }
    }

    /**
     * Both sizes stay null if screenHelper is null; startPreview later divides height by width.
     */
    private fun loadScreenSize() {
        screenHelper?.init(activity)
        screenWidth = screenHelper?.width
        screenHeight = screenHelper?.height
    }


    /**
     * Looks up the field list for the current template type, picks the entry at the finder's
     * static index and sets yyzzMode when its ocrId is "SV_ID_YYZZ_MOBILEPHONE". It then reopens
     * the camera if needed. Before templateInfo is loaded, or when there are no templates, nothing
     * happens.
     */
    private fun updateTemplateMode() {
        templateInfo?.run {
            if (template == null || template.isEmpty()) {
                return
            }
            val fieldTypes = fieldType[template[templateIndex].templateType]!!
            val currentType = fieldTypes[VinFinderView.FinderConfig.getIndex()].ocrId
            yyzzMode = currentType == "SV_ID_YYZZ_MOBILEPHONE"
            startCameraPreview()
        }
    }

    override fun onStart() {
        super.onStart()
        frameData.active = (true)
    }

    override fun onResume() {
        super.onResume()
        updateTemplateMode()
    }

    override fun onPause() {
        super.onPause()
        // Closes the camera fully, so that onResume reopens it through updateTemplateMode.
        releaseCamera(0)
    }

    /**
     * Runs in a set order: stop the autofocus loop, stop the executor (a running task still
     * completes), and release the recognizer under the frameData lock so this cannot happen in the
     * middle of recognize. It then resets the static finder index so the next instance starts at
     * field 0, blocks late frames and closes the camera.
     */
    override fun onDestroy() {
        super.onDestroy()
        refreshHandler.removeCallbacksAndMessages(null)
        if (!recognizeExecutor.isShutdown) {
            recognizeExecutor.shutdown()
        }
        synchronized(frameData) { recognizer?.release(activity); recognizer = null }
        vinFinderView?.run {
            rlVinScan?.removeView(this)
            destroyDrawingCache()
            VinFinderView.FinderConfig.setIndex(0)
            vinFinderView = null
        }
        isResultFound = true
        releaseCamera(0)
    }

    /**
     * Starts the autofocus loop; ScanHandler reschedules each message itself.
     */
    override fun surfaceChanged(holder: SurfaceHolder?, format: Int, width: Int, height: Int) {
        val msg = Message()
        msg.what = REFRESH_WHAT
        refreshHandler.sendMessage(msg)
        Log.e("surface", "surfaceChanged")
    }

    override fun surfaceDestroyed(holder: SurfaceHolder?) {
        Log.e("surface", "surfaceDestroyed")
    }

    override fun surfaceCreated(holder: SurfaceHolder?) {
        activity?.runOnUiThread(cameraInitTask)
    }

    /**
     * A frame is submitted only when recognizer?.state is 0 (a null recognizer fails this test),
     * nothing is pending and the executor is live. The counter is raised on this thread before
     * execute, so the next frame already sees it as nonzero.
     */
    override fun onPreviewFrame(bytes: ByteArray, camera: Camera?) {
        if (isResultFound) {
            return
        }
        // 如果线程忙则丢弃
        if (recognizer?.state == 0 && pendingFrameCount == 0 && !recognizeExecutor.isShutdown) {
            pendingFrameCount++
            recognizeExecutor.execute {
                // The copy gives frameData its own array, independent of the buffer the camera
                // passed in.
                frameData.data = bytes.copyOf()
                frameData.previewReady = previewReady
                frameData.previewAngle = previewAngle
                frameData.templateIndex = templateIndex
                frameData.templateInfo = templateInfo
                frameData.previewSize = previewSize
                vinResult = synchronized(frameData) { recognizer?.recognize(frameData) }
                // Both null and "" count as no result, and scanning continues with the next frame.
                if (vinResult?.result != null && vinResult?.result != "") {
                    Log.d("recogResult", vinResult?.result.toString())
                    isResultFound = true
                    // Vibrates for 200 ms as feedback.
                    vibrator = activity?.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                    vibrator?.vibrate(200)
                    val intent = Intent()
                    val bundle = Bundle()
                    bundle.putSerializable("vin_scan_result", vinResult)
                    intent.putExtras(bundle)
                    // Saves the frame on the io scheduler, then finishes on the main thread. On
                    // error the activity still finishes, just without "vin_pic". saveFrame returns
                    // an empty path when saving fails.
                    Observable.create(object : Observable.OnSubscribe<String> {
                        override fun call(subscriber: Subscriber<in String>) {
                            subscriber.onNext(saveFrame(bytes))
                        }
                    }).subscribeOn(rx.schedulers.Schedulers.io())
                            .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribe({ path ->
                                intent.putExtra("vin_pic", path);
                                finishWithResult(intent)
                            }, { finishWithResult(intent) })
                }
                pendingFrameCount--
            }
        }
    }

    private fun finishWithResult(intent: Intent) {
        activity?.setResult(Activity.RESULT_OK, intent)
        activity?.finish()
    }

    /**
     * Decodes the NV21 frame, compresses it at quality 50 through PhotoUtils and writes it to a
     * new photo path. Returns "" if decoding yields null or the write throws IOException.
     */
    private fun saveFrame(bs: ByteArray): String {
        val filePath = ImageUtils.createPhotoPath(context)
        decodeFrame(bs)?.let { bitmap ->
            try {
                FileOutputStream(File(filePath)).use { out ->
                    out.write(PhotoUtils.compressBitmap(bitmap, 50).toByteArray())
                    out.flush()
                }
            } catch (e: IOException) {
                e.printStackTrace()
                return ""
            }
            return filePath
        }
        return ""
    }

    /**
     * Uses the live camera's preview size, not the size cached in previewSize, so it returns null
     * once onPause has closed the camera. For a 1280x720 preview, the NV21 array holds
     * 1280*720*3/2 = 1,382,400 bytes, and it goes through a quality 80 JPEG before becoming a
     * Bitmap.
     */
    private fun decodeFrame(bs: ByteArray): Bitmap? {
        val size = camera?.parameters?.previewSize ?: return null
        return try {
            val yuvImage = YuvImage(bs, ImageFormat.NV21, size.width, size.height, null)
            val stream = ByteArrayOutputStream()
            yuvImage.compressToJpeg(Rect(0, 0, size.width, size.height), 80, stream)
            val bitmap = BitmapFactory.decodeByteArray(stream.toByteArray(), 0, stream.size())
            stream.close()
            bitmap
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Handler() binds to the Looper of the thread that constructs the fragment.
     */
    private val refreshHandler = ScanHandler()

    /**
     * Each REFRESH_WHAT message triggers an autofocus and queues the next one 2500 ms later, until
     * onDestroy removes all messages.
     */
    private inner class ScanHandler : Handler() {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            if (msg?.what == REFRESH_WHAT) {
                VinCameraHelper.getInstance(context).autoFocus(camera)
                sendEmptyMessageDelayed(REFRESH_WHAT, REFRESH_DELAY_MS)
            }
        }
    }

    /**
     * Does nothing while camera is null. Otherwise it starts the preview with the height/width
     * ratio (1080x2160 gives 2.0) and caches the preview size for frameData. It also resets the
     * flash and the button to off, because a new preview starts unlit.
     */
    private val cameraInitTask = Runnable {
        if (camera != null) {
            VinCameraHelper.getInstance(activity).startPreview(this@VinScanFragment, surfaceHolder,
                    activity, camera, screenHeight!!.toFloat() / screenWidth!!,
                    recognitionRegions, false, previewAngle, yyzzMode)
            previewSize = camera!!.parameters.previewSize
            flashOn = false
            VinCameraHelper.getInstance(context).turnOffFlash(camera)
            cb_flash.text = "轻触点亮手电筒"
            cb_flash.setTopDrawable(ContextCompat.getDrawable(context!!, R.drawable.flashlight_off))
        }
    }

    companion object {
        const val REFRESH_WHAT = 100
        const val REFRESH_DELAY_MS = 2500L
        const val BUSINESS_TYPE_KEY = "key_bussnesstype"

        /**
         * Stores the business type that shouldShowGuide reads.
         */
        fun createInstance(bussinessType: String): VinScanFragment {
            return VinScanFragment().apply {
                arguments = Bundle()
                        .apply { putString(BUSINESS_TYPE_KEY, bussinessType) }
            }
        }
    }
}
