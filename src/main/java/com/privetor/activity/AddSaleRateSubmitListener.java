/*
 * Passes a tap on the submit button straight to AddSaleRateActivity.submit, which owns the checks
 * and the send.
 */
package com.privetor.activity;

import android.view.View;

/**
 * The submit button of AddSaleRateActivity.
 */
class AddSaleRateSubmitListener implements View.OnClickListener {
    private final AddSaleRateActivity activity;

    AddSaleRateSubmitListener(AddSaleRateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.submit();
    }
}
