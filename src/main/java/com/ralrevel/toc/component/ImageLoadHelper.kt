package com.ralrevel.toc.component

import android.widget.ImageView
import com.privetor.activity.R
import com.privetor.util.ImageUtils
import com.g.b.af

object ImageLoadHelper {
    @JvmField
    val imageTagKey = R.id.image_tag_key

    @JvmStatic
    fun loadImage(url: String, imageView: ImageView, e: com.g.b.e?): af {
        val t = ImageTargetKey(url, imageView)
        val target = ImageLoadTarget(t)
        if (e != null) target.callback = e
        // The view's tag keeps the target until the target clears it on success or failure.
        imageView.setTag(R.id.image_tag_key, target)
        return target
    }

    @JvmStatic
    fun wrapCallback(callback: ImageUtils.LoadCallback?): com.g.b.e? {
        return object : com.g.b.e {
            override fun a() {
                callback?.onLoadStart()
            }

            override fun b() {
                callback?.onLoadEnd()
            }
        }
    }
}
