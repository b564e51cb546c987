package com.ralrevel.toc.module.orc.core

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.ImageFormat
import android.graphics.Rect
import android.graphics.YuvImage
import android.os.IBinder
import android.util.Log
import com.kernal.smartvisionocr.RecogService
import com.kernal.smartvisionocr.model.FieldType
import com.kernal.smartvisionocr.model.TemplateInfo
import com.kernal.smartvisionocr.utils.KernalLSCXMLInformation
import com.ralrevel.toc.module.orc.model.OcrConstants
import com.ralrevel.toc.module.orc.model.OcrResult
import java.io.File
import java.io.FileOutputStream

/**
 * 相机帧的车架号识别：绑定本地 OCR 服务，把帧存成图片交给它识别
 */
class VinRecognizer(private val activity: Activity?) {

    /** 0 when the OCR service is bound and initialised; frames are only recognised then. */
    @Volatile
    var state = -1
        private set

    @Volatile
    private var binder: RecogService.MyBinder? = null

    @Volatile
    private var bound = false

    private val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            val myBinder = service as? RecogService.MyBinder ?: return
            if (myBinder.getInitSmartVisionOcrSDK() == 0) {
                myBinder.AddTemplateFile()
                binder = myBinder
                state = 0
            }
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            binder = null
            state = -1
        }
    }

    fun init() {
        bound = activity?.bindService(Intent(activity, RecogService::class.java), connection, Context.BIND_AUTO_CREATE) == true
    }

    /** One template: the VIN, read as one field. */
    fun loadTemplateInfo(): KernalLSCXMLInformation {
        val info = KernalLSCXMLInformation()
        info.template.add(TemplateInfo().apply { templateType = VIN_TEMPLATE })
        info.fieldType[VIN_TEMPLATE] = arrayListOf(FieldType().apply { ocrId = VIN_TEMPLATE })
        return info
    }

    /**
     * Null while the service is not ready, the frame is incomplete or nothing was read.
     */
    fun recognize(frame: FrameData): OcrResult? {
        val myBinder = binder ?: return null
        val data = frame.data ?: return null
        val size = frame.previewSize ?: return null
        if (!frame.active || activity == null) return null
        val file = File(activity.cacheDir, "vin_frame.jpg")
        FileOutputStream(file).use {
            YuvImage(data, ImageFormat.NV21, size.width, size.height, null)
                .compressToJpeg(Rect(0, 0, size.width, size.height), 90, it)
        }
        val template = frame.templateInfo?.template?.getOrNull(frame.templateIndex)?.templateType ?: VIN_TEMPLATE
        myBinder.SetCurrentTemplate(template)
        myBinder.LoadImageFile(file.absolutePath, 0)
        myBinder.Recognize(OcrConstants.RECOGNIZE_MODE, template)
        val text = myBinder.GetResults(IntArray(2))
        if (text.isNullOrEmpty()) return null
        return OcrResult().apply {
            result = text
            vin = text
            paths = listOf(file.absolutePath)
        }
    }

    fun release(context: Context?) {
        if (bound || binder != null || state == 0) {
            try {
                (context ?: activity)?.unbindService(connection)
            } catch (e: IllegalArgumentException) {
                Log.w("VinRecognizer", "service was not bound", e)
            }
        }
        bound = false
        binder = null
        state = -1
    }

    companion object {
        private const val VIN_TEMPLATE = "SV_ID_VIN_MOBILE"
    }
}
