package com.privetor.activity.webview;

import com.privetor.data.DataLoader;
import com.privetor.data.RestResult;

/**
 * Loads the cities with the VIP buying service and those with consumer loans, which decide the
 * screen's action buttons. A failed list is reported and leaves its list empty.
 */
class CityLoaderRunnable implements Runnable {
    private final CarBasicInfoActivity activity;

    CityLoaderRunnable(CarBasicInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        DataLoader dataLoader = DataLoader.getInstance(activity);
        send(CarDetailHandler.MSG_BUY_CITIES, dataLoader.getBuyEnabledCityList());
        send(CarDetailHandler.MSG_LOAN_CITIES, dataLoader.loadInstlmentCity());
    }

    private void send(int what, RestResult result) {
        if (result.isSuccess()) {
            activity.handler.obtainMessage(what, result.getData()).sendToTarget();
        } else {
            activity.handler.obtainMessage(CarDetailHandler.MSG_ERROR, result.getMessage()).sendToTarget();
        }
    }
}
