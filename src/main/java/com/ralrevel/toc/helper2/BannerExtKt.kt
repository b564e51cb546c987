package com.ralrevel.toc.helper2

import com.youth.banner.Banner
import com.youth.banner.loader.ImageLoaderInterface

/**
 * Banner 扩展函数
 */

/**
 * 初始化 Banner
 * 
 * @param imageLoader 图片加载器
 * @param borderRadius 圆角半径，默认6
 * @return 返回 Banner 本身，支持链式调用
 */
@JvmOverloads
fun Banner.setupBanner(
    imageLoader: ImageLoaderInterface<*>,
    borderRadius: Int? = 6
): Banner {
    // The radius rule is the same as in BannerHelper. The receiver is returned so calls can be
    // chained.
    BannerHelper.setupBanner(this, imageLoader, borderRadius)
    return this
}
