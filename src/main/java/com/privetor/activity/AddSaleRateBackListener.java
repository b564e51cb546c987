package com.privetor.activity;

import android.view.View;

/**
 * The back button of AddSaleRateActivity: leaves the form without saving.
 */
class AddSaleRateBackListener implements View.OnClickListener {
    private final AddSaleRateActivity activity;

    AddSaleRateBackListener(AddSaleRateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
