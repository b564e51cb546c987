/*
 * Tab helpers: selectTabAt selects a TabLayout tab by position through reflection, and a
 * nullable-receiver showCarFragment opens the new-car tab of the car screen.
 */
package com.ralrevel.toc.module.home.v2.module

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import com.privetor.activity.NaviActivity
import com.privetor.fragment.NewCarFragment
import com.google.android.material.tabs.TabLayout

@SuppressLint("PrivateApi")
fun TabLayout.selectTabAt(position: Int) {

    // Returns early when the position is already selected, so no reflective call is made.
    if (selectedTabPosition == position) {
        return
    }
    val tab = getTabAt(position)
    if (tab == null) {
        Log.w("TabLayout", "setSelectTab: tab == null , position : $position")
        return
    }
    try {
        // selectTab(Tab) is not public, so it is called via reflection
        val method = TabLayout::class.java.getDeclaredMethod("selectTab", TabLayout.Tab::class.java)
        method.isAccessible = true
        method.invoke(this, tab)
    } catch (e: Exception) {
        // Any reflection failure is only printed, and the selection stays unchanged.
        e.printStackTrace()
    }

}

fun Context?.showCarFragment() {
    (this as? NaviActivity)?.apply {
        NewCarFragment.showUsedCarTab = false
        NewCarFragment.showNewCarTab = true
        switchFragment("CarFragment")
    }
}
