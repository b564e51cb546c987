package com.privetor.activity.webview;

import com.privetor.data.DataLoader;

/**
 * Books a viewing of the car for the phone, in the car's city (buy_car_authorized/add, the
 * condition being the car's id).
 */
class RequestTask implements Runnable {
    private final CarBasicInfoActivity activity;
    private final String carId;
    private final String phone;

    RequestTask(CarBasicInfoActivity activity, String carId, String phone) {
        this.activity = activity;
        this.carId = carId;
        this.phone = phone;
    }

    @Override
    public void run() {
        activity.handler.obtainMessage(CarDetailHandler.MSG_BOOKED,
                DataLoader.getInstance(activity).bookCar(activity.cityName, carId, phone)).sendToTarget();
    }
}
