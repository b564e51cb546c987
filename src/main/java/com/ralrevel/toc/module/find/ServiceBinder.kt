/*
 * Fills one cell of a paged service grid from a CarServiceInfo.TopBotton: a rounded icon with a
 * fallback drawable for both loading and error, a tip shown only when non-empty, the title, and a
 * click that passes the view's context to the item's own onClick.
 */
package com.ralrevel.toc.module.find

import android.widget.ImageView
import android.widget.TextView
import com.privetor.activity.R
import com.privetor.data.service.CarServiceInfo
import com.ralrevel.toc.component.PagerListView
import com.ralrevel.toc.helper2.ImageLoader
import com.ralrevel.toc.util.StringUtils
import com.ralrevel.toc.util.setVisible

/**
 * Because the object is itself a function type, it can be handed straight to a grid as its binder;
 * invoke only forwards to bindItem.
 */
object ServiceBinder :  (CarServiceInfo.TopBotton, PagerListView.Holder) -> Unit {
    override fun invoke(item: CarServiceInfo.TopBotton, holder: PagerListView.Holder) {
        bindItem(item, holder)
    }

    fun bindItem(item: CarServiceInfo.TopBotton, holder: PagerListView.Holder) {
        val icon = holder.getView<ImageView>(R.id.iv_icon)
        ImageLoader.load(icon)
                .cornerRadius(14.0f)
                .placeholder(R.drawable.home_func_list_item_icon)
                .error(R.drawable.home_func_list_item_icon)
                .load(item.icon)

        val txtTipVipUserTip = holder.getView<TextView>(R.id.txt_tip)
        txtTipVipUserTip.text = item.tip
        // Visibility is set on every bind, not only when a tip exists, so a reused holder does not
        // keep an earlier item's tip visible.
        txtTipVipUserTip.setVisible(StringUtils.isNotEmpty(item.tip))

        holder.setText(R.id.tv_label, item.tramTitle)

        holder.itemView.setOnClickListener {
            item.onClick(it.context)
        }
    }
}
