package com.privetor.activity;

import com.privetor.data.RestResult;

/**
 * Deletes the inspection reports of the given ids (joined with commas) off the main thread; the
 * reply goes to the screen's DetectionHistoryHandler.
 */
class DeleteDetectionTask implements Runnable {
    private final DetectionHistoryActivity activity;
    private final String ids;

    DeleteDetectionTask(DetectionHistoryActivity activity, CharSequence ids) {
        this.activity = activity;
        this.ids = ids.toString();
    }

    @Override
    public void run() {
        RestResult result = activity.dataLoader.deleteInspectHistory(ids);
        if (result.isSuccess()) {
            activity.handler.obtainMessage(DetectionHistoryHandler.MSG_DELETED).sendToTarget();
        } else {
            activity.handler.obtainMessage(DetectionHistoryHandler.MSG_FAILED, result.getMessage()).sendToTarget();
        }
    }
}
