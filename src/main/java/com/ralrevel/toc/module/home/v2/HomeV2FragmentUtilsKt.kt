/*
 * Walks up the parent chain to the enclosing HomeV2Fragment and reads its scroll_view.
 */
package com.ralrevel.toc.module.home.v2

import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment

import com.privetor.activity.R

/** 从所属 HomeV2Fragment 的 View 树中查找滚动容器 */
fun Fragment.findScrollView(): NestedScrollView? {
    return this.findHomeV2Fragment()?.view?.findViewById(R.id.scroll_view)
}

fun Fragment.isScrolledToTop(): Boolean {
    // With no host this returns false. A missing scroll view passes 0 to isTabPinned.
    return this.findHomeV2Fragment()?.let { it.isTabPinned(it.view?.findViewById<NestedScrollView>(R.id.scroll_view)?.scrollY ?: 0) } ?: false
}

/**
 * This tail recursion ends at the first HomeV2Fragment or at a null parent.
 */
private tailrec fun Fragment?.findHomeV2Fragment(): HomeV2Fragment? {
    return when (this) {
        null -> null
        is HomeV2Fragment -> this
        else -> parentFragment.findHomeV2Fragment()
    }
}
