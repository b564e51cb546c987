/*
 * Applies the replies of LoadDetectionTask and DeleteDetectionTask to DetectionHistoryActivity on
 * the main looper. Each handled message first dismisses the loading dialog, then fills the
 * adapter, reloads after a delete, or shows the error.
 */
package com.privetor.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.privetor.adapter.DetectionHistoryAdapter;
import com.privetor.data.DetectionHistoryInfo;

import java.util.List;

/**
 * Takes the replies of LoadDetectionTask and DeleteDetectionTask to DetectionHistoryActivity on
 * the main thread. Replies that come after the screen finishes are dropped.
 */
class DetectionHistoryHandler extends Handler {
    /**
     * Zero is also the what of a Message obtained without a code, so such a message lands in the
     * failure branch.
     */
    static final int MSG_FAILED = 0;
    static final int MSG_LOADED = 1;
    static final int MSG_DELETED = 2;

    private final DetectionHistoryActivity activity;

    DetectionHistoryHandler(DetectionHistoryActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Checked before the dialog or views are touched, since a task may answer after the screen
        // has begun closing.
        if (activity.isFinishing()) {
            return;
        }
        activity.loadingDialog.dismiss();
        switch (msg.what) {
            case MSG_LOADED:
                List<DetectionHistoryInfo> list = (List<DetectionHistoryInfo>) msg.obj;
                ((DetectionHistoryAdapter) activity.adapter).setData(list);
                // The adapter takes the list even when it is null or empty. Only a non-empty list
                // switches to the history view, and a null list counts as 0.
                if (list != null && list.size() > 0) {
                    activity.showHistory();
                }
                activity.showRecordCount(list == null ? 0 : list.size());
                break;
            case MSG_DELETED:
                activity.showToast("删除成功");
                // After a delete the whole list is reloaded from the server rather than having
                // rows removed locally.
                activity.loadRecords();
                break;
            case MSG_FAILED:
                activity.showToast((String) msg.obj);
                break;
            default:
                break;
        }
    }
}
