/*
 * Binds one car image string to a grid cell: convert ignores position and loads the string into
 * the RoundedImageView, passing a no-car drawable to loadImage.
 */
package com.ralrevel.toc.component.home

import com.privetor.activity.R
import com.privetor.adapter.holder.PositionedItemConverter
import com.privetor.adapter.holder.ViewHolderHelper
import com.ralrevel.toc.util.loadImage
import com.makeramen.roundedimageview.RoundedImageView

internal object CarImageConverter : PositionedItemConverter<String> {

    override fun convert(holder: ViewHolderHelper, item: String, position: Int) {
        loadCarImage(holder, item, position)
    }

    private fun loadCarImage(holder: ViewHolderHelper, item: String, position: Int) {
        val carImageView = holder.findView<RoundedImageView>(R.id.iv_car_item)
        carImageView.loadImage(item, R.drawable.ic_shop_recom_no_car)
    }
}
