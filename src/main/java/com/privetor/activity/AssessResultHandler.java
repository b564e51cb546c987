package com.privetor.activity;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Messages of AssessResultActivity: the brand and series names from the load task, and the timer's
 * feedback dialog (feedback, rate the app, or close), whose buttons the activity's onClick handles.
 */
class AssessResultHandler extends Handler {
    static final int MSG_NAMES_LOADED = 1;
    static final int MSG_SHOW_DIALOG = 2;

    private final AssessResultActivity activity;

    AssessResultHandler(AssessResultActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_NAMES_LOADED: {
                String[] names = (String[]) msg.obj;
                activity.brandName = names[0];
                activity.seriesName = names[1];
                break;
            }
            case MSG_SHOW_DIALOG:
                // A message already queued when the page closes must not open a dialog on it.
                if (activity.isFinishing()) {
                    break;
                }
                activity.dialog = new Dialog(activity, R.style.base_dialog);
                activity.dialog.setContentView(R.layout.dialog_assess_feedback);
                activity.dialog.findViewById(R.id.yes).setOnClickListener(activity);
                activity.dialog.findViewById(R.id.go).setOnClickListener(activity);
                activity.dialog.findViewById(R.id.no).setOnClickListener(activity);
                activity.dialog.show();
                break;
        }
    }
}
