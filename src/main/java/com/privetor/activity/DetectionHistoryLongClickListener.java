/*
 * On a long press in DetectionHistoryActivity, confirms and then deletes a single report, reusing
 * the activity's multi-row delete path.
 */
package com.privetor.activity;

import android.view.View;
import android.widget.AdapterView;

import com.privetor.util.BaseDialogBuilder;

import java.util.Collections;

/**
 * A long press asks whether to delete the row's report, and deletes it on yes.
 */
class DetectionHistoryLongClickListener implements AdapterView.OnItemLongClickListener {
    private final DetectionHistoryActivity activity;

    DetectionHistoryLongClickListener(DetectionHistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        new BaseDialogBuilder(activity).setTitle("删除检测报告").setMessage("确定删除这份检测报告吗？")
                .setPositiveListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position is final so that this listener can capture it. It is wrapped in
                        // a one-element list for deleteRecords.
                        activity.deleteRecords(Collections.singletonList(position));
                    }
                }).create().show();
        // Returning true consumes the long press, so the row's click listener does not also open
        // the report.
        return true;
    }
}
