/*
 * Starts an ImageRequestBuilder from a context, or from a view that also becomes its target;
 * load(view) does the same as with(view).
 */
package com.ralrevel.toc.helper2

import android.content.Context
import android.view.View

/**
 * 图片加载入口：ImageLoader.with(view).placeholder(..).load(url)
 */
object ImageLoader {

    @JvmStatic
    fun with(context: Context): ImageRequestBuilder = ImageRequestBuilder(context)

    @JvmStatic
    fun with(view: View): ImageRequestBuilder = ImageRequestBuilder(view.context).target(view)

    @JvmStatic
    fun load(view: View): ImageRequestBuilder = with(view)
}
