/*
 * Flattens a map of group titles to sale-rate records into one list and shows it as two kinds of
 * row: a plain text title, and a record row with model, city, date, mileage, price and rate. The
 * flat list, isEnabled and the view type all rest on one test, whether an item is a SaleRateInfo.
 * Selection state lives in the SelectListAdapter base, and getRowView supplies the rows to it.
 */
package com.privetor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privetor.activity.R;
import com.privetor.component.SelectListAdapter;
import com.privetor.component.ToggleListener;
import com.privetor.data.SaleRateInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Sale-rate records by group: each group key is a title row (a String item, not enabled), followed
 * by its records (SaleRateInfo items), in the map's order.
 */
public class SaleRateAdapter extends SelectListAdapter {

    private final Context context;
    /**
     * The flat rows are each group's key followed by its records; positions in this list are the
     * ones the ListView and the selection use.
     */
    private final List<Object> items = new ArrayList<>();

    public SaleRateAdapter(Context context, ToggleListener listener, Map<String, List<SaleRateInfo>> groups) {
        super(listener);
        this.context = context;
        setGroups(groups);
    }

    /**
     * Example: {"A": [r1, r2], "B": []} gives ["A", r1, r2, "B"], so an empty group still shows
     * its title row. The map's own iteration order decides the group order.
     */
    public void setGroups(Map<String, List<SaleRateInfo>> groups) {
        items.clear();
        for (Map.Entry<String, List<SaleRateInfo>> entry : groups.entrySet()) {
            items.add(entry.getKey());
            items.addAll(entry.getValue());
        }
        // Selected positions point into the previous flat list and would mark the wrong rows after
        // a rebuild, so they are cleared before the list is redrawn.
        getSelectedPositions().clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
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
        // Titles are type 0 and records type 1, within the two types declared above. A recycled
        // view is therefore only handed back for its own kind of row, which the casts in
        // getRowView depend on.
        return isEnabled(position) ? 1 : 0;
    }

    @Override
    public boolean isEnabled(int position) {
        return items.get(position) instanceof SaleRateInfo;
    }

    @Override
    protected View getRowView(int position, View convertView, ViewGroup parent) {
        Object item = items.get(position);
        // A title row's layout is used directly as its TextView, so item_sale_rate_group must have
        // a TextView as its root.
        if (!(item instanceof SaleRateInfo)) {
            TextView title = (TextView) (convertView != null ? convertView
                    : LayoutInflater.from(context).inflate(R.layout.item_sale_rate_group, parent, false));
            title.setText((String) item);
            return title;
        }
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_sale_rate, parent, false);
        SaleRateInfo info = (SaleRateInfo) item;
        ((TextView) view.findViewById(R.id.tv_model)).setText(info.getModelName());
        ((TextView) view.findViewById(R.id.tv_info)).setText(context.getString(R.string.sale_rate_item_info,
                info.getCityName(), info.getRegDate(), info.getMileAge(), info.getPrePrice()));
        ((TextView) view.findViewById(R.id.tv_sale_rate)).setText(context.getString(R.string.sale_rate_item_rate,
                info.getSaleDateRange(), info.getSaleRate()));
        return view;
    }
}
