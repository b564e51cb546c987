/*
 * Sets up a Banner with an image loader, a style, an animation, a 3000 ms delay and autoplay, and
 * may then replace its background. A null banner is only logged and skipped.
 */
package com.ralrevel.toc.helper2

import android.util.Log
import com.privetor.activity.R
import com.ralrevel.toc.util.select
import com.youth.banner.Banner
import com.youth.banner.loader.ImageLoaderInterface

/**
 * Banner 帮助类
 * 
 * 统一管理Banner的初始化和配置逻辑
 */
object BannerHelper {
    
    private val TAG = select(false, "BannerHelper", "")
    
    /**
     * 初始化并配置 Banner
     * 
     * @param banner Banner 控件
     * @param imageLoader 图片加载器，可以是自定义的 BannerImageLoader
     * @param borderRadius 圆角半径，默认6
     */
    @JvmOverloads
    fun setupBanner(
        banner: Banner?,
        imageLoader: ImageLoaderInterface<*>,
        borderRadius: Int? = 6
    ) {
        if (banner == null) {
            Log.i(TAG, "init: banner == null")
            return
        }
        
        // 配置Banner基本参数
        val config = banner.setImageLoader(imageLoader)
        val configured = config.setBannerStyle(1)
            .setBannerAnimation(com.youth.banner.Transformer.Default)
            .setDelayTime(3000)
        
        // borderRadius is unwrapped with !!, so a null value throws here, after the earlier
        // settings have already been applied.
        configured.setIndicatorGravity(borderRadius!!)
            .isAutoPlay(true)
        
        // 处理背景图（如果背景不为null且使用 BannerImageLoader）
        if (banner.background != null && imageLoader is BannerImageLoader<*>) {
            val imageRes = imageLoader.normalImageRes
            banner.setBackgroundResource(
                select(imageRes == -1, R.drawable.home_banner_default, imageRes)
            )
        }
    }
}
