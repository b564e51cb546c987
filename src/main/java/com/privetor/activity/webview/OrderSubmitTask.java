package com.privetor.activity.webview;

import com.ralrevel.toc.helper2.UserInfoHelper;

/**
 * Books a viewing of the screen's car for the logged-in user's phone.
 */
class OrderSubmitTask implements Runnable {
    private final CarBasicInfoActivity activity;

    OrderSubmitTask(CarBasicInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        new RequestTask(activity, activity.carInfo.getId(), UserInfoHelper.getUsername()).run();
    }
}
