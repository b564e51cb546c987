/*
 * A chained setup contract for a home-page list block. Data, columns, title, description, item
 * layout, binding, divider line and decorations are set through calls that return the component,
 * and finish applies them. setData replaces the data later, and the recycler and title views are
 * exposed for direct changes.
 */
package com.ralrevel.toc.component.home

import androidx.annotation.LayoutRes
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.privetor.adapter.holder.ItemConverter

/**
 * 首页列表模块的链式配置：数据、列数、标题、描述、条目布局与绑定，最后 finish() 生效
 */
interface IHomeListComponent<T> {
    fun data(datas: List<T>?): IHomeListComponent<T>

    fun spanCount(spanCount: Int): IHomeListComponent<T>

    fun title(title: CharSequence?): IHomeListComponent<T>

    fun desc(desc: CharSequence?): IHomeListComponent<T>

    fun bindViewData(converter: ItemConverter<T>?): IHomeListComponent<T>

    fun layout(@LayoutRes layoutId: Int): IHomeListComponent<T>

    fun line(): IHomeListComponent<T>

    fun addItemDecoration(decoration: RecyclerView.ItemDecoration?): IHomeListComponent<T>

    fun finish()

    /** Shows the list (hidden when empty). */
    fun setData(data: List<T>?)

    fun getRecyclerView(): RecyclerView

    fun getTitleView(): TextView
}
