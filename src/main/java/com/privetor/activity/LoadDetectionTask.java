package com.privetor.activity;

import com.privetor.data.RestResult;

/**
 * Fetches the user's inspection reports off the main thread; the reply goes to the screen's
 * DetectionHistoryHandler.
 */
class LoadDetectionTask implements Runnable {
    private final DetectionHistoryActivity activity;

    LoadDetectionTask(DetectionHistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        RestResult result = activity.dataLoader.getInspectHistory();
        if (result.isSuccess()) {
            activity.handler.obtainMessage(DetectionHistoryHandler.MSG_LOADED, result.getData()).sendToTarget();
        } else {
            activity.handler.obtainMessage(DetectionHistoryHandler.MSG_FAILED, result.getMessage()).sendToTarget();
        }
    }
}
