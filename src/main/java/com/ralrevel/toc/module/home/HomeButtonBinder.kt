/*
 * Binds a home button to a horizontal list cell: loads its icon, sets its label, sizes the cell
 * and attaches a click handler. The width comes from a shared mutable reference that is read on
 * each bind.
 */
package com.ralrevel.toc.module.home

import android.view.View
import com.privetor.activity.R
import com.privetor.data.home.HomeButton
import com.ralrevel.toc.component.home.HomeHorizontalListView
import com.ralrevel.toc.helper2.ImageLoader
import kotlin.jvm.internal.Ref
import org.jetbrains.anko.matchParent

class HomeButtonBinder(private val width: Ref.IntRef) : (HomeButton, HomeHorizontalListView.Holder) -> Unit {
    override fun invoke(item: HomeButton, holder: HomeHorizontalListView.Holder) {
        // The same drawable is used while loading and on error.
        ImageLoader.with(holder.findView<View>(R.id.iv_icon)).placeholder(R.drawable.home_func_list_item_icon).error(R.drawable.home_func_list_item_icon).load(item.icon)
        val title = item.title
        holder.setText(R.id.tv_label, title)
        val layoutParams = holder.itemView.layoutParams
        // The width is read at bind time, so a later change to the reference only affects cells
        // bound after it.
        layoutParams.width = width.element
        layoutParams.height = matchParent
        // The click goes straight to the bound item's own onClick.
        holder.itemView.setOnClickListener(View.OnClickListener(HomeButtonClickRef(item)))
    }
}
