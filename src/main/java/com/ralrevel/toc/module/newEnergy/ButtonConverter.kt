/*
 * Binds a NewEnergyButtonInfo.ButtonsInfo to a grid cell: the title goes into tv_name, and the
 * image URL is loaded into iv_icon with a default drawable as its fallback.
 */
package com.ralrevel.toc.module.newEnergy

import android.widget.ImageView
import android.widget.TextView
import com.privetor.activity.R
import com.privetor.adapter.holder.ItemConverter
import com.privetor.adapter.holder.ViewHolderHelper
import com.privetor.data.newEnergy.NewEnergyButtonInfo
import com.ralrevel.toc.util.loadImage

object ButtonConverter : ItemConverter<Any> {

    fun bind(c: ViewHolderHelper, info: NewEnergyButtonInfo.ButtonsInfo) {
        c.findView<TextView>(R.id.tv_name).text = info.title
        c.findView<ImageView>(R.id.iv_icon).loadImage(info.imageUrl, R.drawable.majia_icon_default)
    }

    /**
     * The adapter hands items over as Any, so this cast ties the converter to lists of
     * ButtonsInfo.
     */
    override fun convert(c: ViewHolderHelper, o: Any) {
        bind(c, o as NewEnergyButtonInfo.ButtonsInfo)
    }
}
