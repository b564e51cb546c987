/*
 * Tab listener that reacts only to reselection. Tapping the already selected "用车" tab posts
 * REFRESH_USE_CAR on the default EventBus; other tabs and a null tab are ignored.
 */
package com.ralrevel.toc.module.find

import com.privetor.event.EventHolder.EventType
import com.ralrevel.toc.component.listener.EmptyTabSelectedListener
import com.google.android.material.tabs.TabLayout
import org.greenrobot.eventbus.EventBus

/**
 * 发现页 TabLayout 选择监听
 */
internal class FindFragmentTabListener :EmptyTabSelectedListener() {

    override fun onTabReselected(tab: TabLayout.Tab?) {
        when (tab?.text) {
            "用车" -> {
                EventBus.getDefault().post(EventType.REFRESH_USE_CAR)
            }
            else -> return
        }
    }
}
