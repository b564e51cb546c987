// Stand-in for the private event-tracking SDK: tracking is not rebuilt here, so events and pages are kept nowhere.
package com.tracking.sdk.session;

import android.content.Context;

import org.json.JSONObject;

public class AppSessionManager {
    private static final AppSessionManager instance = new AppSessionManager();

    public static AppSessionManager getInstance() {
        return instance;
    }

    public void onEvent(Context context, String event) {
    }

    public void onEvent(Context context, String event, JSONObject properties) {
    }

    public void onPageStart(String page) {
    }

    public void onPageEnd(String page, JSONObject properties) {
    }
}
