/*
 * Shows each traffic violation as three lines of text in the platform's simple_list_item_1 row.
 * The caller's list is held without copying, so its changes appear the next time the list redraws.
 */
package com.privetor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privetor.data.IllegalInfo;

import java.util.List;

/**
 * The list of traffic violations: when, where, what, and the fine and points.
 */
public class IllegalAdapter extends BaseAdapter {

    private final Context context;
    private final List<IllegalInfo> illegals;

    public IllegalAdapter(Context context, List<IllegalInfo> illegals) {
        this.context = context;
        this.illegals = illegals;
    }

    @Override
    public int getCount() {
        return illegals.size();
    }

    @Override
    public Object getItem(int position) {
        return illegals.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a recycled TextView is reused; any other view is replaced by a fresh
        // simple_list_item_1 row, whose root is a TextView.
        TextView view = convertView instanceof TextView ? (TextView) convertView
                : (TextView) LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        IllegalInfo info = illegals.get(position);
        // Time and address share the first line, and the content fills the second. For example, a
        // fine of 200 and 3 points give a last line of "罚款200元  扣3分".
        view.setText(info.getTime() + "  " + info.getAddress() + "\n" + info.getContent()
                + "\n罚款" + info.getPrice() + "元  扣" + info.getScore() + "分");
        return view;
    }
}
