package com.privetor.activity.webview;

import android.view.View;

/**
 * The cancel button of the verification code dialog: closes the dialog.
 */
class DialogCancelListener implements View.OnClickListener {
    private final CarBasicInfoActivity activity;

    DialogCancelListener(CarBasicInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.dialog.dismiss();
    }
}
