/*
 * Provides helpers that check whether a list has content and refresh one tab's fragment, with an
 * object that forwards to them.
 */
package com.ralrevel.toc.module.home.v2

import androidx.recyclerview.widget.RecyclerView

import com.privetor.adapter.holder.BaseRefreshAdapter

/**
 * 判断 RecyclerView 是否有数据
 */
fun hasItems(view: RecyclerView?): Boolean {
    // A null view or a missing adapter counts as empty.
    val adapter = view?.adapter ?: return false
    // BaseRefreshAdapter is judged by its data list, where null data counts as empty, instead of
    // by itemCount.
    return if (adapter is BaseRefreshAdapter<*>) {
        (adapter.data?.size ?: 0) > 0
    } else {
        adapter.itemCount > 0
    }
}

/**
 * 安全刷新指定 Tab Fragment
 */
fun refreshTabAt(tabManager: FragmentTabManager?, index: Int) {
    // The refresh happens only if the tab exists, implements Refreshable, is added and is not
    // detached; otherwise nothing happens.
    tabManager?.getTabFragment(index)?.let { fragment ->
        if (fragment is Refreshable && !fragment.isDetached && fragment.isAdded) {
            fragment.refreshData()
        }
    }
}

object HomeV2AdapterUtils {
    /**
     * The qualified name reaches the top-level function, since an unqualified call would recurse
     * into this method.
     */
    fun hasItems(view: RecyclerView?): Boolean = com.ralrevel.toc.module.home.v2.hasItems(view)

    fun refreshTabAt(tabManager: FragmentTabManager?, index: Int) =
        com.ralrevel.toc.module.home.v2.refreshTabAt(tabManager, index)
}
