/*
 * Runs the delete request for the given ids on a worker thread and reports the outcome to the
 * screen's SaleRateHandler as MSG_DELETED or as MSG_FAILED with the server message.
 */
package com.privetor.activity;

import com.privetor.data.DataLoader;

/**
 * Deletes the records of a comma-separated id list (app/SaleRate/deleteSaleRate).
 */
class SaleRateDeleteRunnable implements Runnable {
    private final SaleRateHistoryActivity activity;
    private final StringBuilder ids;

    SaleRateDeleteRunnable(SaleRateHistoryActivity activity, StringBuilder ids) {
        this.activity = activity;
        this.ids = ids;
    }

    @Override
    public void run() {
        // The builder's text goes into the query unchanged, so the caller must already have joined
        // the ids with commas.
        DataLoader.HTTPResult result = activity.dataLoader.getBaseResult("app/SaleRate/deleteSaleRate?ids=" + ids, null, false);
        if (result.success) {
            activity.handler.sendEmptyMessage(SaleRateHandler.MSG_DELETED);
        } else {
            activity.handler.obtainMessage(SaleRateHandler.MSG_FAILED, result.msg).sendToTarget();
        }
    }
}
