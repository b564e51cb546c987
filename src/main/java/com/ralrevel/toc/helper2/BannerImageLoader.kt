/*
 * Adapts the banner library's image-loader hook so that each banner item of type T is stretched to
 * fill its view and loaded by URL with a placeholder. displayImage attaches the click handler,
 * turns the item into a URL with toText and offers that URL to loadCustomImage. It starts the
 * built-in request only when that hook returns false, and a successful load is reported back
 * through onLoadSuccess.
 */
package com.ralrevel.toc.helper2

import android.content.Context
import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.privetor.activity.R

/**
 * A value of -1 is the sentinel for no custom placeholder, which selects the default banner
 * drawable.
 */
open class BannerImageLoader<T>(@DrawableRes val normalImageRes: Int = -1) : com.youth.banner.loader.ImageLoader() {
    override fun displayImage(context: Context, obj: Any?, imageView: ImageView) {
        imageView.scaleType = ImageView.ScaleType.FIT_XY
        val imgUrl: String
        // A null item gets no click listener and an empty URL, but it still goes through the
        // custom hook and the built-in request.
        if (obj != null) {
            @Suppress("UNCHECKED_CAST")
            imageView.setOnClickListener { onItemClick(obj as T, imageView) }
            @Suppress("UNCHECKED_CAST")
            imgUrl = toText(obj as T)
        } else {
            imgUrl = ""
        }
        val hasCustomImage = loadCustomImage(imageView, imgUrl)
        if (hasCustomImage) return
        ImageLoader.with(imageView)
                .placeholderRes(when (normalImageRes) {
                    -1 -> R.drawable.home_banner_default
                    else -> normalImageRes
                })
                .url(imgUrl)
                .callback(object : ImageRequestBuilder.LoadCallback {
                    override fun onSuccess() {
                        obj?.let {
                            @Suppress("UNCHECKED_CAST")
                            onLoadSuccess(it as T)
                        }
                    }

                    override fun onError() {
                    }
                }).load()
    }

    open fun toText(item: T?): String {
        return if (item is String) item else item.toString()
    }

    /**
     * 子类不需要支持，则无须重写
     * @param imageView
     * @return 该接口提供自定义加载网络图片的时机，返回true表示已处理网络图片加载逻辑，内置逻辑将不再执行，否则继续执行内置逻辑
     */
    open fun loadCustomImage(imageView: ImageView, url: String): Boolean = false

    /**
     * 广告类可以继续拿出来进行处理
     * @param item 网络图片url或者广告item
     */
    open fun onLoadSuccess(item: T?) {
    }

    /**
     * 子类不需要支持，则无须重写
     * @param imageView
     */
    open fun onItemClick(item: T?, imageView: ImageView) {
    }
}
