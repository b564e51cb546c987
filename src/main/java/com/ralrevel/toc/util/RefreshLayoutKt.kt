/*
 * Extensions that replace a RefreshLayout's footer and fill its no-data area, each returning the
 * layout for chaining. The footer swap writes a private field by reflection, then moves the footer
 * view in the adapter. The no-data setters add a SimpleNoDataLayout when the area is empty, then
 * pass the image or text to it.
 */
package com.ralrevel.toc.util

import android.view.View
import androidx.annotation.DrawableRes
import com.privetor.component.refresh.SimpleNoDataLayout
import com.privetor.component.refresh.interfaces.NoDataLayout
import com.branerio.library.RefreshLayout
import com.branerio.library.footer.FooterLayout

/**
 * Replaces the private footer layout field of the RefreshLayout via reflection
 * and swaps the old footer view in the adapter for the new one.
 */
fun RefreshLayout.replaceFooterLayout(footerLayout: FooterLayout): RefreshLayout {
    try {
        val footerLayoutField = RefreshLayout::class.java.getDeclaredField("footerLayout")
        footerLayoutField.isAccessible = true
        val oldFooterLayout = footerLayoutField.get(this)
        footerLayoutField.set(this, footerLayout)

        // Null when the field held no FooterLayout; then removal finds no matching footer view.
        val oldLayout = if (oldFooterLayout is FooterLayout) oldFooterLayout else null

        val adapter = adapter
        // The two adapter types keep footers in differently named lists. Any other adapter keeps
        // its old footer view and only gets the new one added.
        when (adapter) {
            is com.privetor.adapter.baseAdapter.RBAdapter<*> -> {
                adapter.footers.remove(oldLayout?.footerView)
            }
            is com.privetor.adapter.baseAdapter.RPAdapter<*> -> {
                adapter.footerViews.remove(oldLayout?.footerView)
            }
        }
        // With no adapter the field is still replaced, but no footer view is added.
        adapter?.addFooterView(footerLayout.footerView)
    } catch (e: NoSuchFieldException) {
        e.printStackTrace()
    } catch (e: IllegalArgumentException) {
        e.printStackTrace()
    } catch (e: IllegalAccessException) {
        e.printStackTrace()
    } catch (e: SecurityException) {
        e.printStackTrace()
    }
    return this
}

fun RefreshLayout.setNoDataImageRes(@DrawableRes imageRes: Int): RefreshLayout {
    // Only the first child of the no-data view is used.
    var child: View? = noDataView.getChildAt(0)
    if (child == null)
        // The newly added layout becomes the target, so the first call also fills an empty area.
        child = addNoDataView(SimpleNoDataLayout(context))
    (child as? NoDataLayout)?.setEmptyImage(imageRes)
    return this
}

fun RefreshLayout.setNoDataText(text: String): RefreshLayout {
    var child: View? = noDataView.getChildAt(0)
    if (child == null)
        child = addNoDataView(SimpleNoDataLayout(context))
    (child as? NoDataLayout)?.setEmptyText(text)
    return this
}
