/*
 * Runs on the main looper, so the worker threads can post here and views are changed on the UI
 * thread only. It reads and writes the activity's fields directly: loading, adapter, listView and
 * groupedRates.
 */
package com.privetor.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.privetor.adapter.SaleRateAdapter;

/**
 * Replies of the load, delete and submit threads of SaleRateHistoryActivity. Every reply closes
 * the loading dialog; a load reply (or a failed one) also ends the running load.
 */
class SaleRateHandler extends Handler {
    static final int MSG_LOADED = 1;
    static final int MSG_FAILED = 2;
    static final int MSG_DELETED = 3;

    private final SaleRateHistoryActivity activity;

    SaleRateHandler(SaleRateHistoryActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Once the screen is finishing, replies are dropped, including dismissing the dialog.
        if (activity.isFinishing()) {
            return;
        }
        activity.loadingDialog.dismiss();
        switch (msg.what) {
            case MSG_LOADED:
                activity.loading = false;
                // The first load creates the adapter, and later loads hand the new groups to the
                // same adapter.
                if (activity.adapter == null) {
                    activity.adapter = new SaleRateAdapter(activity, activity, activity.groupedRates);
                    activity.listView.setAdapter(activity.adapter);
                } else {
                    ((SaleRateAdapter) activity.adapter).setGroups(activity.groupedRates);
                }
                break;
            case MSG_FAILED:
                activity.loading = false;
                activity.showToast((String) msg.obj);
                break;
            case MSG_DELETED:
                // A delete leaves loading unchanged and asks the activity to refresh, which shows
                // the new list.
                activity.showToast("删除成功");
                activity.refreshData();
                break;
        }
    }
}
