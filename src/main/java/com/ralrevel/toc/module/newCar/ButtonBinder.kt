/*
 * Binds one button item to a list row: it sets the title text, loads the icon with a default image
 * shown while loading and on error, and adds a click listener.
 */
package com.ralrevel.toc.module.newCar

import android.widget.ImageView
import com.privetor.activity.R
import com.privetor.adapter.holder.ItemConverter
import com.privetor.adapter.holder.ViewHolderHelper
import com.privetor.data.NewCarDataInfo
import com.ralrevel.toc.helper2.ImageLoader

internal object ButtonBinder : ItemConverter<NewCarDataInfo.ButtonsBean> {
    override fun convert(holder: ViewHolderHelper, item: NewCarDataInfo.ButtonsBean) {
        holder.setText(R.id.tv_title, item.title)
        val ivIcon = holder.findView<ImageView>(R.id.iv_icon)
        ImageLoader.with(ivIcon)
            .placeholder(R.drawable.majia_icon_default)
            .error(R.drawable.majia_icon_default)
            .load(item.icon)
        // The listener is the item's own onClick method, bound to that item.
        holder.view.setOnClickListener(item::onClick)
    }
}
