package com.ralrevel.toc.module.home.v2

import androidx.fragment.app.Fragment

/**
 * 获取所有 HomeV2Callback 类型的子 Fragment
 * 当前 Fragment 未添加时返回空列表，否则只返回满足以下条件的 Fragment：
 * 1. 实现了 HomeV2Callback 接口
 * 2. 未被分离（!isDetached）
 * 3. 未被隐藏（!isHidden）
 * 4. 有视图（view != null）
 */
fun Fragment.getChildHomeFragments(): List<HomeV2Callback> {
    val result = mutableListOf<HomeV2Callback>()
    if (!isAdded) return result

    // Only direct children are checked; nested grandchildren are not returned.
    childFragmentManager.fragments.forEach { child ->
        if (child !is HomeV2Callback) return@forEach
        if (child.isDetached) return@forEach
        if (child.isHidden) return@forEach
        if (child.view == null) return@forEach
        result.add(child)
    }
    return result
}
