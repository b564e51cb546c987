package com.ralrevel.toc.tracking

import com.ralrevel.toc.application.Car300App
import com.tracking.sdk.session.AppSessionManager
import org.json.JSONObject

/**
 * DESC: JSON 方式上传相关埋点
 */
class JsonTracker : ParamTracker() {
    override fun onEvent(eventName: String?) {
        if (params.isEmpty()) {
            AppSessionManager.getInstance().onEvent(Car300App.instance, eventName)
        } else {
            // Copies the current params into a JSON object for the call.
            var jsonObject = JSONObject(params)
            AppSessionManager.getInstance().onEvent(Car300App.instance, eventName, jsonObject)
        }
        // The sent params belong to this event; a reused tracker starts the next one empty.
        params = HashMap()
    }

    /**
     * Page start sends no params.
     */
    override fun onPageStart(pageName: String?) {
        AppSessionManager.getInstance().onPageStart(pageName)

    }

    override fun onPageEnd(pageName: String?) {
        // Page end always sends the current params, even when there are none.
        AppSessionManager.getInstance().onPageEnd(pageName, JSONObject(params))
    }
}
