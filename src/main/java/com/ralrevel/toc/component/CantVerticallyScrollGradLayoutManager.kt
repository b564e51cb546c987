/*
 * A grid layout manager that never scrolls vertically, leaving vertical scrolling to whatever
 * holds the list.
 */
package com.ralrevel.toc.component

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager

/**
 * 不能竖直滚动的网格布局，用在嵌套于可滚动页面里的列表
 */
class CantVerticallyScrollGradLayoutManager(context: Context, spanCount: Int) : GridLayoutManager(context, spanCount) {
    override fun canScrollVertically(): Boolean = false
}
