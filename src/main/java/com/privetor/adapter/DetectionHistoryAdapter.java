/*
 * Lists the user's inspection reports in a swipe-capable list. It keeps its own copy of the rows,
 * so later changes to the caller's list do not show until setData runs again. Each row is built
 * from item_detection_history, or a recycled view is reused when one is given.
 * setSelectable(false) runs on every new data set.
 */
package com.privetor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privetor.activity.R;
import com.privetor.component.swipe.adapters.BaseSwipeAdapter;
import com.privetor.data.DetectionHistoryInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's inspection reports: model, city and date, and the report's state.
 */
public class DetectionHistoryAdapter extends BaseSwipeAdapter {
    private final Context context;
    private final List<DetectionHistoryInfo> records = new ArrayList<>();

    public DetectionHistoryAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces the rows; the selection of the old rows is dropped.
     */
    public void setData(List<DetectionHistoryInfo> list) {
        records.clear();
        // A null list leaves the adapter empty instead of failing.
        if (list != null) {
            records.addAll(list);
        }
        setSelectable(false);
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    protected View getRowView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; all three texts are rewritten below, so no value from
        // an earlier record remains.
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_detection_history, parent, false);
        DetectionHistoryInfo info = records.get(position);
        ((TextView) row.findViewById(R.id.tv_model)).setText(info.getModel_name());
        ((TextView) row.findViewById(R.id.tv_city)).setText(info.getCity_name() + " " + info.getReport_time());
        ((TextView) row.findViewById(R.id.tv_status)).setText(info.getStatus());
        return row;
    }
}
