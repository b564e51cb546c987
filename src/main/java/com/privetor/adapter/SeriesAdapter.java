/*
 * Lists car series grouped under header rows that carry the series group name, with one row per
 * SeriesInfo. Headers are disabled, and only series rows can be chosen. The row at
 * selectedPosition is drawn with a highlight background. positionOfSeriesId maps a series id to
 * its row index, which is the kind of value setSelectedPosition takes.
 */
package com.privetor.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privetor.activity.R;
import com.privetor.data.SeriesInfo;

import java.util.ArrayList;
import java.util.List;

public class SeriesAdapter extends BaseAdapter {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    private Context context;
    private LayoutInflater inflater;
    private List<SeriesRow> rows = new ArrayList<SeriesRow>();
    /**
     * Row index of the highlighted series, or -1 when none is highlighted.
     */
    private int selectedPosition = -1;

    public SeriesAdapter(Context context, List<SeriesInfo> seriesInfos) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        String lastSeriesGroupName = "";
        for (SeriesInfo seriesInfo : seriesInfos) {
            String seriesGroupName = seriesInfo.getSeriesGroupName();
            // A header is added when the group name changes from the previous series, so input
            // should be grouped. Series in groups X, X, Y give a header at 0, series at 1 and 2, a
            // header at 3 and a series at 4.
            if (!lastSeriesGroupName.equals(seriesGroupName)) {
                rows.add(new SeriesRow(seriesGroupName, TYPE_HEADER));
                lastSeriesGroupName = seriesGroupName;
            }
            rows.add(new SeriesRow(seriesInfo, TYPE_ITEM));
        }
    }

    @Override
    public int getCount() {
        return rows != null ? rows.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        if (rows == null || position < 0 || position >= getCount()) return null;
        return rows.get(position).value;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Out-of-range positions count as headers, which keeps them disabled and hides the last
        // row's divider.
        if (rows == null || position < 0 || position >= getCount()) return TYPE_HEADER;
        return rows.get(position).type;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) == TYPE_ITEM;
    }

    /**
     * Header rows are skipped; returns the first series row with a matching id, or -1 when none
     * matches.
     */
    public int positionOfSeriesId(int seriesId) {
        for (int i = 0; i < rows.size(); i++) {
            SeriesRow seriesRow = rows.get(i);
            if (seriesRow.type == TYPE_ITEM) {
                SeriesInfo seriesinfo = (SeriesInfo) seriesRow.value;
                if (seriesinfo.getId() == seriesId) return i;
            }
        }
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SeriesViewHolder viewHolder;
        int type = getItemViewType(position);
        switch (type) {
            case TYPE_HEADER:
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.car_groups, parent, false);
                    viewHolder = new SeriesViewHolder();
                    viewHolder.text = (TextView) convertView.findViewById(R.id.carGroup);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (SeriesViewHolder) convertView.getTag();
                }
                viewHolder.text.setText(getItem(position).toString());
                break;
            case TYPE_ITEM:
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.car_details, parent, false);
                    viewHolder = new SeriesViewHolder();
                    viewHolder.text = (TextView) convertView.findViewById(R.id.carSeries);
                    viewHolder.line = convertView.findViewById(R.id.line);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (SeriesViewHolder) convertView.getTag();
                }

                SeriesInfo mes = (SeriesInfo) getItem(position);
                viewHolder.text.setText(mes.getName());
                // Recycled views carry the previous row's background, so every series row sets its
                // background either to the highlight color or back to transparent.
                if (selectedPosition == position) {
                    viewHolder.text.setBackgroundColor(context.getResources().getColor(R.color.line));
                } else {
                    viewHolder.text.setBackgroundColor(Color.TRANSPARENT);
                }
                // The divider is hidden when the next row is a header or lies past the end of the
                // list.
                if (getItemViewType(position + 1) == TYPE_HEADER) {
                    viewHolder.line.setVisibility(View.GONE);
                } else {
                    viewHolder.line.setVisibility(View.VISIBLE);
                }
                break;
        }
        return convertView;
    }

    private Float dpToPx(int dp) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        Activity activity = (Activity) context;
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return dp * displayMetrics.density;
    }

    /**
     * Only records the index; the highlight appears once the list redraws, for example after
     * notifyDataSetChanged.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public void clear() {
        // Empties the rows and redraws, leaving selectedPosition unchanged.
        rows.clear();
        notifyDataSetChanged();
    }

    static class SeriesViewHolder {
        TextView text;
        View line;
    }

    private static class SeriesRow {
        Object value;
        int type;

        SeriesRow(Object value, int type) {
            this.value = value;
            this.type = type;
        }
    }
}
