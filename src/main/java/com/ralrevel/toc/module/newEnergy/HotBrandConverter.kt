/*
 * Fills a hot-brand grid cell from a NewEnergyButtonInfo.HotBrandsInfo, putting the brand name in
 * tv_name and loading the icon URL into iv_icon as a circular image with no fallback drawable.
 */
package com.ralrevel.toc.module.newEnergy

import android.widget.ImageView
import android.widget.TextView
import com.privetor.activity.R
import com.privetor.adapter.holder.ItemConverter
import com.privetor.adapter.holder.ViewHolderHelper
import com.privetor.data.newEnergy.NewEnergyButtonInfo
import com.ralrevel.toc.util.loadCircleImage

object HotBrandConverter: ItemConverter<Any> {

    fun bind(c: ViewHolderHelper, info: NewEnergyButtonInfo.HotBrandsInfo) {
        c.findView<TextView>(R.id.tv_name).text = info.brandName
        val imageView = c.findView<ImageView>(R.id.iv_icon)
        imageView.loadCircleImage(info.icon)
    }

    /**
     * Expects HotBrandsInfo items, and any other item type fails the cast.
     */
    override fun convert(c: ViewHolderHelper, o: Any) {
        bind(c, o as NewEnergyButtonInfo.HotBrandsInfo)
    }

}
