package com.ralrevel.toc.module.orc.model

/**
 * 本地 OCR 服务（RecogService）的参数
 */
object OcrConstants {
    /** Recognition of a loaded image file (LoadImageFile), not of camera frames. */
    const val RECOGNIZE_MODE = "0"
}
