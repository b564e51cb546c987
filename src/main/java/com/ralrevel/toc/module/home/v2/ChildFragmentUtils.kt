/*
 * Collects the attached child fragments of a home host that implement HomeV2Callback, so the host
 * can pass data, refresh and city events to them.
 */
package com.ralrevel.toc.module.home.v2

import androidx.fragment.app.Fragment

/**
 * 首页的子模块：宿主 Fragment 里实现了 HomeV2Callback 的子 Fragment（已添加的）
 */
object ChildFragmentUtils {
    fun getChildHomeFragments(parent: Fragment): List<HomeV2Callback> {
        // A detached parent returns an empty list, because reading childFragmentManager before
        // attach throws.
        if (!parent.isAdded) return emptyList()
        return parent.childFragmentManager.fragments.filterIsInstance<HomeV2Callback>()
    }
}

val Fragment.childFragments: List<HomeV2Callback>
    get() = ChildFragmentUtils.getChildHomeFragments(this)
