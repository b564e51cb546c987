/*
 * A callback that, given a BannerInfo, makes the banner visible and starts it with the your_che
 * images. A null or empty list leaves the banner untouched, so it keeps whatever visibility it
 * had.
 */
package com.ralrevel.toc.module.topic.detail

import com.privetor.data.banner.BannerInfo
import com.ralrevel.toc.util.show
import com.youth.banner.Banner

internal class ShowBannerLambda(private val banner: Banner) : (BannerInfo) -> kotlin.Unit {

    override fun invoke(info: BannerInfo) {
        showBanners(info)
    }

    fun showBanners(info: BannerInfo) {
        if (info.your_che?.isNotEmpty() == true) {
            banner.show()
            banner
                .setImages(info.your_che)
                .start()
        }
    }
}
