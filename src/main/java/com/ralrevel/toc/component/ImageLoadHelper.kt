/*
 * Builds Picasso targets bound to an ImageView and adapts the app's load callback to Picasso's
 * callback interface.
 */
package com.ralrevel.toc.component

import android.widget.ImageView
import com.privetor.activity.R
import com.privetor.util.ImageUtils
import com.squareup.picasso.Target

object ImageLoadHelper {
    @JvmField
    val imageTagKey = R.id.image_tag_key

    @JvmStatic
    fun loadImage(url: String, imageView: ImageView, e: com.squareup.picasso.Callback?): Target {
        val target = ImageLoadTarget(ImageTargetKey(url, imageView))
        if (e != null) target.callback = e
        // Picasso holds targets weakly, so the view tag keeps this one alive until ImageLoadTarget
        // clears the tag when the load ends.
        imageView.setTag(R.id.image_tag_key, target)
        return target
    }

    @JvmStatic
    fun wrapCallback(callback: ImageUtils.LoadCallback?): com.squareup.picasso.Callback? {
        // The returned wrapper is never null; with a null callback both of its methods do nothing.
        return object : com.squareup.picasso.Callback {
            override fun onSuccess() {
                callback?.onLoadStart()
            }

            override fun onError() {
                callback?.onLoadEnd()
            }
        }
    }
}
