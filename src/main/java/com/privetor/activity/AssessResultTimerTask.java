package com.privetor.activity;

import java.util.TimerTask;

/**
 * Fires once, 12 s after AssessResultActivity opens, and has its handler show the feedback dialog.
 */
class AssessResultTimerTask extends TimerTask {
    private final AssessResultActivity activity;

    AssessResultTimerTask(AssessResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.handler.sendEmptyMessage(AssessResultHandler.MSG_SHOW_DIALOG);
    }
}
