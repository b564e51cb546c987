package com.privetor.activity;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.privetor.data.Constant;

/**
 * The model row of AddSaleRateActivity: a tap opens the car selector down to the model level
 * (result REQUEST_MODEL).
 */
class AddSaleRateModelTouchListener implements View.OnTouchListener {
    private final AddSaleRateActivity activity;

    AddSaleRateModelTouchListener(AddSaleRateActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            Intent intent = new Intent(activity, CarSelectorActivity.class);
            intent.putExtra("category", "default");
            intent.putExtra("carSelectLevel", Constant.CAR_SELECT_LEVEL_MODEL);
            activity.startActivityForResult(intent, Constant.REQUEST_MODEL);
        }
        return true;
    }
}
