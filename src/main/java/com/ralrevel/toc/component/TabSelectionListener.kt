/*
 * TabLayout listener that forwards select, unselect and reselect events to lambdas. An event whose
 * lambda is unset is ignored, and each setter replaces the previous lambda.
 */
package com.ralrevel.toc.component

import com.google.android.material.tabs.TabLayout

/**
 * Tablayout的点击监听
 */
class TabSelectionListener : TabLayout.BaseOnTabSelectedListener<TabLayout.Tab> {
    /**
     * Unlike the other two callbacks this one is public, so it can also be read or cleared with
     * null directly.
     */
    var selectedCallback: ((TabLayout.Tab?) -> Unit)? = null
    private var unselectedCallback: ((TabLayout.Tab?) -> Unit)? = null
    private var reselectedCallback: ((TabLayout.Tab?) -> Unit)? = null


    override fun onTabReselected(tab: TabLayout.Tab?) {
        reselectedCallback?.invoke(tab)
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
        unselectedCallback?.invoke(tab)
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        selectedCallback?.invoke(tab)
    }

    fun setSelectedListener(onTabSelected: (TabLayout.Tab?) -> Unit) {
        selectedCallback = onTabSelected
    }

    fun setReselectedListener(onTabReselected: (TabLayout.Tab?) -> Unit) {
        reselectedCallback = onTabReselected
    }

    fun setUnselectedListener(onTabUnselected: (TabLayout.Tab?) -> Unit) {
        unselectedCallback = onTabUnselected
    }
}
