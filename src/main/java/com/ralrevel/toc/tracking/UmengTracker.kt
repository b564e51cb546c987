package com.ralrevel.toc.tracking

import com.ralrevel.toc.application.Car300App
import com.umeng.analytics.MobclickAgent

class UmengTracker : ParamTracker() {
    override fun onEvent(eventName: String?) {
        // With no params, the overload without attributes is used rather than passing an empty
        // map.
        if (params.isEmpty()) {
            MobclickAgent.onEvent(Car300App.instance, eventName)
        } else {
            MobclickAgent.onEvent(Car300App.instance, eventName, params)
        }
        // The sent params belong to this event; a reused tracker starts the next one empty.
        params = HashMap()
    }
}
