/*
 * Dispatches by msg.what to the activity passed at construction, reaching into its fields mEdMile
 * and loadingDialog as well as calling its methods. Both submit outcomes expect msg.obj to be the
 * String to toast, and unknown codes are ignored.
 */
package com.privetor.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.privetor.component.HandlerTextWatcher;

/**
 * Messages of AddSaleRateActivity: a mileage that breaks the input rule loses its last
 * character, the keyboard's go key submits, and the submit task reports back here.
 */
class AddSaleRateHandler extends Handler {
    static final int MSG_SUBMIT_OK = 1;
    static final int MSG_SUBMIT_FAIL = 2;
    private static final int MSG_IME_GO = 41;

    private final AddSaleRateActivity activity;

    AddSaleRateHandler(AddSaleRateActivity activity) {
        // Binding to the main looper lets messages posted from any thread touch views.
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case HandlerTextWatcher.MSG_INVALID_INPUT: {
                String text = (String) msg.obj;
                // One character is trimmed and the cursor is moved to the end, so "12a" becomes
                // "12"; an empty string in msg.obj would make substring throw.
                activity.mEdMile.setText(text.substring(0, text.length() - 1));
                activity.mEdMile.setSelection(activity.mEdMile.getText().length());
                activity.updateSubmitState();
                break;
            }
            case MSG_IME_GO:
                activity.submit();
                break;
            case MSG_SUBMIT_OK:
                activity.loadingDialog.dismiss();
                activity.showToast((String) msg.obj);
                // RESULT_OK lets the opener tell a saved rate from a back press, which finishes
                // without setting any result.
                activity.setResult(AddSaleRateActivity.RESULT_OK);
                activity.finish();
                break;
            case MSG_SUBMIT_FAIL:
                activity.loadingDialog.dismiss();
                activity.showToast((String) msg.obj);
                break;
        }
    }
}
