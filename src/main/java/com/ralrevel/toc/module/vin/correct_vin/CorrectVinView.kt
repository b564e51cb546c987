/*
 * Declares the view callbacks for showing ImgInfo images and reporting a current and total size.
 */
package com.ralrevel.toc.module.vin.correct_vin

import com.privetor.activity.ActivityView
import com.privetor.data.ImgInfo

interface CorrectVinView : ActivityView {
    fun updateSize(curSize: Int, totalSize: Int)
    fun showImages(photoInfoList: ArrayList<ImgInfo>)
}
