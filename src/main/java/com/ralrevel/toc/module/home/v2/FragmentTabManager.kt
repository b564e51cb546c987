/*
 * Keeps one fragment per tab index inside a container and switches tabs by showing and hiding
 * fragments rather than replacing them, so each tab keeps its state once created. Fragments are
 * looked up by a tag built from the container id and the index, which also finds fragments the
 * FragmentManager restored on its own. Once release is called, selectTab is disabled for good.
 */
package com.ralrevel.toc.module.home.v2

import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

abstract class FragmentTabManager(
    private val fm: FragmentManager,
) {
    /**
     * Once this is true, selectTab ignores every call, and nothing resets it.
     */
    private var isReleased = false
    private var currentIndex = -1
    private var currentFragment: Fragment? = null

    /** 子类必须提供 Fragment 创建逻辑 */
    abstract fun createFragment(index: Int): Fragment

    /** 子类必须提供 container View ID */
    @IdRes
    abstract fun getTabContainerId(): Int

    fun getTabFragment(index: Int): Fragment? {
        // This returns null for a tab that was never selected and so never created.
        val tag = makeTabTag(getTabContainerId(), index)
        return fm.findFragmentByTag(tag)
    }

    // ── Tab 选择 ──────────────────────────────────────────────────────────

    fun getCurrentIndex(): Int = currentIndex

    fun selectTab(index: Int) {
        if (isReleased) return

        val containerId = getTabContainerId()
        val tag = makeTabTag(containerId, index)
        var fragment = fm.findFragmentByTag(tag)

        // Reselecting the current tab does nothing. After a restore, currentFragment is null, so
        // the first selection still runs fully.
        if (fragment != null && fragment == currentFragment) return

        val transaction = fm.beginTransaction()

        // 创建新 Fragment
        if (fragment == null) {
            // Fragments are created lazily on first selection and added with the tag so later
            // lookups find them.
            fragment = createFragment(index)
            transaction.add(containerId, fragment, tag)
        }

        // 显示目标 Fragment
        if (fragment.isHidden) {
            transaction.show(fragment)
        }

        // 隐藏其他已加载的 Fragment
        getAllFragments().forEach { existing ->
            if (existing != fragment && existing.id == containerId && existing.isAdded && !existing.isDetached && !existing.isRemoving) {
                // Every other visible fragment in the same container is hidden, including
                // fragments that are not tabs.
                transaction.hide(existing)
            }
        }

        // The synchronous commit makes the new fragment visible to getTabFragment at once.
        // Allowing state loss avoids a throw after the state is saved.
        transaction.commitNowAllowingStateLoss()
        currentFragment = fragment
        currentIndex = index
    }

    // ── 生命周期 ──────────────────────────────────────────────────────────

    private fun getAllFragments(): List<Fragment> {
        return fm.fragments.filterNotNull()
    }

    fun release() {
        isReleased = true
        val transaction = fm.beginTransaction()
        // Release covers every fragment in this FragmentManager, not only those in the tab
        // container.
        getAllFragments().forEach { fragment ->
            if (!fragment.isDetached) transaction.detach(fragment)
            if (fragment.isAdded) transaction.remove(fragment)
        }
        transaction.commitNowAllowingStateLoss()
        currentIndex = -1
        currentFragment = null
    }

    // ── Tag 生成 ──────────────────────────────────────────────────────────

    private fun makeTabTag(containerId: Int, index: Int): String {
        // For example, container id 5 and index 1 give "tab:fragment:5:1".
        return "tab:fragment:$containerId:$index"
    }
}
