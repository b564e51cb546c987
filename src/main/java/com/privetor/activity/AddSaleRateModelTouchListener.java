package com.privetor.activity;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

/**
 * The model row of AddSaleRateActivity: a tap opens the car selector down to the model level
 * (result 5000).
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
            intent.putExtra("carSelectLevel", 3);
            activity.startActivityForResult(intent, 5000);
        }
        return true;
    }
}
