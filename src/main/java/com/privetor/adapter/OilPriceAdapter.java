/*
 * Shows name and price pairs from a map in ascending name order. setData copies the map and keeps
 * a sorted key array that getView and getValueAt index by position, and clear empties both.
 */
package com.privetor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privetor.activity.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class OilPriceAdapter extends BaseAdapter {
    private Map<String, String> prices = new HashMap<>();
    /**
     * Sorted keys giving each position its entry; setData and clear keep it in step with prices.
     */
    private String[] sortedKeys = new String[0];

    @Override
    public Object getItem(int position) {
        return getValueAt(position);
    }

    public void setData(Map<String, String> data) {
        prices.clear();
        prices.putAll(data);
        sortedKeys = data.keySet().toArray(new String[data.size()]);
        // String order compares character codes, so keys b, A, a sort as A, a, b.
        Arrays.sort(sortedKeys);
        notifyDataSetChanged();
    }

    public void clear() {
        prices.clear();
        sortedKeys = new String[0];
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return prices.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public String getValueAt(int position) {
        // Positions outside 0 to getCount() - 1 throw ArrayIndexOutOfBoundsException.
        String key = sortedKeys[position];
        return prices.get(key);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.oil_price_item, null);
            holder = new ViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.name);
            holder.priceView = (TextView) convertView.findViewById(R.id.price);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String key = sortedKeys[position];
        holder.nameView.setText(key);
        holder.priceView.setText(prices.get(key));
        return convertView;
    }

    static class ViewHolder {
        TextView nameView;
        TextView priceView;
    }
}
