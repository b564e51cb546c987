package com.ralrevel.toc.module.orc.core

import android.hardware.Camera
import com.kernal.smartvisionocr.utils.KernalLSCXMLInformation

/**
 * 一帧相机预览（NV21）及识别它所需的状态
 */
class FrameData {
    var data: ByteArray? = null
    var previewReady = false
    var previewAngle = 0
    var templateIndex = 0
    var templateInfo: KernalLSCXMLInformation? = null
    var previewSize: Camera.Size? = null

    /** False once the scan screen stopped; frames are then not recognised. */
    var active = false
}
