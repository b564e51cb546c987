/*
 * Keeps AddSaleRateActivity's submit button in step with the pre-sale price field: each finished
 * edit makes the activity re-check whether the form can be sent.
 */
package com.privetor.activity;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Re-checks the submit button of AddSaleRateActivity as the pre-sale price changes.
 */
class AddSaleRatePriceWatcher implements TextWatcher {
    private final AddSaleRateActivity activity;

    AddSaleRatePriceWatcher(AddSaleRateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs after the new text is in place, so updateSubmitState sees the current value.
        activity.updateSubmitState();
    }
}
