/*
 * Builds the pages for a banner widget. Each page is a FrameLayout that wraps one ImageView and is
 * padded 15dp on the left, right and bottom. displayImage fills a page from a
 * BannerInfo.BannerBean and attaches a click handler. On click, the handler tracks the bean's
 * event and then routes to the bean's link.
 */
package com.ralrevel.toc.module.mine

import android.content.Context
import android.widget.FrameLayout
import android.widget.ImageView
import com.privetor.activity.R
import com.privetor.data.banner.BannerInfo
import com.privetor.util.CommonUtils
import com.ralrevel.toc.helper2.ImageLoader
import com.ralrevel.toc.nav.RouteBuilder
import com.ralrevel.toc.nav.routeWithLogin
import com.youth.banner.loader.ImageLoaderInterface
import org.jetbrains.anko.dip

open class BannerImageLoader(val context: Context?) : ImageLoaderInterface<FrameLayout> {

    override fun createImageView(context: Context?): FrameLayout {
        val layout = FrameLayout(context!!)
        val imageView = ImageView(context)
        layout.addView(imageView)
        layout.setPadding(context.dip(15), 0, context.dip(15), context.dip(15))
        return layout
    }

    override fun displayImage(context: Context?, o: Any?, c: FrameLayout) {
        // Null items and items that are not a BannerBean leave the page untouched, with no image
        // and no click listener.
        val bean = o as? BannerInfo.BannerBean
        if (bean != null) { // 图片加载自己实现
            // The ImageView added in createImageView is always child 0 of this layout.
            val imageView: ImageView = c.getChildAt(0) as ImageView
            imageView.scaleType = ImageView.ScaleType.FIT_XY
            ImageLoader.with(imageView).placeholder(R.drawable.img_my_banner_normal).error(R.drawable.img_my_banner_normal).load(bean.image_url).display()

            c.setOnClickListener {
                onBannerClick(bean, c)
            }
        }
    }

    open fun onBannerClick(bean: BannerInfo.BannerBean, c: FrameLayout) {
        var eventValue: String? = null
        val zhugeEvent = bean.event
        // Only when the event exists and notNulll() returns true is its value forwarded and
        // oneZhugeTrack() called; otherwise eventValue stays null.
        if (zhugeEvent != null && zhugeEvent.notNulll()) {
            eventValue = zhugeEvent.value
            zhugeEvent.oneZhugeTrack()
        }
        if (CommonUtils.isNotEmpty(bean.link))
            // This uses the constructor's context, not the one passed to displayImage, so a loader
            // built with null throws here on a click with a link. The login flag is true only when
            // need_login is exactly 1.
            RouteBuilder.Companion.getInstance(context!!).build(bean.link).routeWithLogin(bean.need_login == 1, eventValue)
    }

}
