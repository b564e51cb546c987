package com.privetor.activity.webview;

import com.privetor.data.DataLoader;
import com.privetor.data.RestResult;

import java.util.HashMap;

/**
 * Loads the cars recommended in the user's city (DataLoader falls back to the location city)
 * for the related-recommendations tab. A failed load leaves the tab empty.
 */
class RecommendLoaderRunnable implements Runnable {
    private final CarBasicInfoActivity activity;

    RecommendLoaderRunnable(CarBasicInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        RestResult result = DataLoader.getInstance(activity).getNearCarList(new HashMap<String, String>());
        if (result.isSuccess()) {
            activity.handler.obtainMessage(CarDetailHandler.MSG_RECOMMEND, result.getData()).sendToTarget();
        }
    }
}
