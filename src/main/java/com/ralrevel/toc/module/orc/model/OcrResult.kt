package com.ralrevel.toc.module.orc.model

import java.io.Serializable

/**
 * 扫描识别结果：识别出的文字（车架号）和拍下的图片路径，经 intent 的 "vin_scan_result" 传回
 */
class OcrResult : Serializable {
    /** 识别出的原始文字 */
    var result: String? = null

    /** 车架号 */
    var vin: String? = null

    /** 识别时截下的图片 */
    var paths: List<String>? = null
}
