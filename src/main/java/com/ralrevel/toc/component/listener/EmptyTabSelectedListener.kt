package com.ralrevel.toc.component.listener

import com.google.android.material.tabs.TabLayout

/**
 * All three callbacks do nothing, so subclasses override only the events they need.
 */
open class EmptyTabSelectedListener : TabLayout.OnTabSelectedListener {
    override fun onTabReselected(p0: TabLayout.Tab?) = Unit

    override fun onTabUnselected(p0: TabLayout.Tab?) = Unit

    override fun onTabSelected(p0: TabLayout.Tab?) = Unit
}
