/*
 * Logs a tracking event with the selected tab's text each time a points-shop tab is selected.
 */
package com.ralrevel.toc.module.integral

import com.google.android.material.tabs.TabLayout
import com.ralrevel.toc.component.listener.EmptyTabSelectedListener
import com.ralrevel.toc.tracking.Tracker

class PointShopTabListener : EmptyTabSelectedListener() {
    override fun onTabSelected(tab: TabLayout.Tab?) {
        Tracker()
                .putParam("标签类型", tab?.text.toString())
                .onEvent("积分商城列表切换")
    }
}
