package com.privetor.activity;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.privetor.data.Constant;

/**
 * The city row of AddSaleRateActivity: a tap opens the city list (result REQUEST_CITY, "cityName").
 */
class AddSaleRateCityTouchListener implements View.OnTouchListener {
    private final AddSaleRateActivity activity;

    AddSaleRateCityTouchListener(AddSaleRateActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            activity.startActivityForResult(new Intent(activity, GetCityActivity.class), Constant.REQUEST_CITY);
        }
        return true;
    }
}
