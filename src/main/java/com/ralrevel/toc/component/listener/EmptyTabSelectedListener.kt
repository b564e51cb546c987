/*
 * Implements every tab callback as a no-op, so subclasses override only the events they need.
 */
package com.ralrevel.toc.component.listener

import com.google.android.material.tabs.TabLayout

open class EmptyTabSelectedListener : TabLayout.OnTabSelectedListener {
    override fun onTabReselected(tab: TabLayout.Tab?) = Unit

    override fun onTabUnselected(tab: TabLayout.Tab?) = Unit

    override fun onTabSelected(tab: TabLayout.Tab?) = Unit
}
