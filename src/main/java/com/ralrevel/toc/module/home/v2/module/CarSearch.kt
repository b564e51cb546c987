/*
 * Extension helpers that steer the car screen: they set NewCarFragment's static tab flags, switch
 * a NaviActivity to "CarFragment", and may store filter or sort maps before posting a list
 * refresh.
 */
package com.ralrevel.toc.module.home.v2.module

import android.content.Context
import com.privetor.activity.NaviActivity
import com.privetor.data.DataLoader
import com.privetor.event.EventHolder
import com.privetor.fragment.NewCarFragment
import org.greenrobot.eventbus.EventBus

fun Context.applyCarFilter(filterMap: Map<String, String>? = null, sortMap: Map<String, String>? = null) {
    // Stays false when both maps are null, so only the tab switch happens and no refresh event is
    // posted.
    var needRefresh = false
    NewCarFragment.showUsedCarTab = true
    NewCarFragment.showNewCarTab = false

    (this as? NaviActivity)?.apply {
        switchFragment("CarFragment")
    }
    filterMap?.let {
        DataLoader.getInstance(this).saveMap("NewCarSearchMap", it)
        needRefresh = true
    }
    sortMap?.let {
        DataLoader.getInstance(this).saveMap("carSortKey", it)
        needRefresh = true
    }
    if (needRefresh) {
        // The maps are saved before this post, so they are already stored when the event goes out.
        EventBus.getDefault().post(EventHolder.EventType.REFRESH_CAR_LIST)
    }
}

fun Context.applyDefaultSort() {
    HashMap<String, String>().run {
        put("vprSort", "desc")
        // Only sortMap is passed, so the saved filter map is left untouched.
        applyCarFilter(sortMap = this)
    }
}

/**
 * Opens the car tab on its new-car list (home new-car module "查看更多").
 */
fun Context.showCarFragment() {
    NewCarFragment.showNewCarTab = true
    NewCarFragment.showUsedCarTab = false
    (this as? NaviActivity)?.switchFragment("CarFragment")
}

const val MORE_LABEL = "查看更多"
