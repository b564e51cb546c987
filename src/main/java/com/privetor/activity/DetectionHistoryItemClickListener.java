/*
 * Handles a tap on a row of DetectionHistoryActivity's list. A row whose report URL is set opens
 * that report in SimpleWebViewActivity with a fixed title; any other row only shows a toast.
 */
package com.privetor.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.privetor.activity.webview.SimpleWebViewActivity;
import com.privetor.data.DetectionHistoryInfo;
import com.privetor.util.CommonUtils;

/**
 * Opens the report of the tapped row; a car not inspected yet has no report, which a toast says.
 */
class DetectionHistoryItemClickListener implements AdapterView.OnItemClickListener {
    private final DetectionHistoryActivity activity;

    DetectionHistoryItemClickListener(DetectionHistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the activity's adapter directly, and each of its rows is a
        // DetectionHistoryInfo.
        DetectionHistoryInfo info = (DetectionHistoryInfo) activity.adapter.getItem(position);
        // A missing or empty URL is taken to mean the report has not been generated yet.
        if (CommonUtils.isNotEmpty(info.getReport_url())) {
            Intent intent = new Intent(activity, SimpleWebViewActivity.class);
            intent.putExtra("url", info.getReport_url());
            intent.putExtra("title", "检测报告");
            activity.startActivity(intent);
        } else {
            activity.showToast("检测报告还未生成");
        }
    }
}
