/*
 * Picasso target that writes the placeholder, result or error drawable into one ImageView and
 * forwards the outcome to an optional callback. It then drops the view-tag reference set by
 * ImageLoadHelper, and reports oversized bitmaps to Bugly as handled exceptions.
 */
package com.ralrevel.toc.component

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Build
import com.privetor.activity.R
import com.squareup.picasso.Target
import com.squareup.picasso.Picasso
import com.tencent.bugly.crashreport.CrashReport

class ImageLoadTarget(private val targetKey: ImageTargetKey) : Target {
    var callback: com.squareup.picasso.Callback? = null
    override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
        targetKey.imageView.setImageDrawable(placeHolderDrawable)
    }

    override fun onBitmapLoaded(bitmap: Bitmap?, loadedFrom: Picasso.LoadedFrom?) {
        targetKey.imageView.setImageBitmap(bitmap)
        // Called only on success; a failed load calls onError() instead.
        callback?.onSuccess()
        // Releases the strong reference held through the tag now that Picasso has delivered the
        // result.
        targetKey.imageView.setTag(R.id.image_tag_key, null)
        if (bitmap != null) {
            // From KitKat, allocationByteCount counts the whole backing buffer, which can exceed
            // byteCount when a bitmap is reused.
            val Byte = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                bitmap.allocationByteCount
            } else {
                bitmap.byteCount
            }
            // 预警大图：大于10MB
            if (Byte > 10 * 1024 * 1024) {
                val message = String.format(
                    "大图上报: url: %s, BitmapByte: %d, LoadFrom: %s, W: %d, H: %d",
                    targetKey.url, Byte, loadedFrom?.name, bitmap.width, bitmap.height
                )
                CrashReport.postCatchedException(LargeImageWarn(message))
            }
        }
    }

    override fun onBitmapFailed(errorDrawable: Drawable?) {
        targetKey.imageView.setImageDrawable(errorDrawable)
        callback?.onError()
        targetKey.imageView.setTag(R.id.image_tag_key, null)
    }

}
