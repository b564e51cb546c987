package com.privetor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privetor.activity.R;

import java.util.List;
import java.util.Map;

/**
 * A sectioned list over groups of items: each group key (e.g. a model year) is shown as a header
 * row (layout car_model_year) followed by its items, in the map's iteration order. The map is read
 * live, so callers refill it and call notifyDataSetChanged. Subclasses bind the item rows.
 */
public abstract class ModelAdapter<T> extends BaseAdapter {
    private static final int TYPE_SECTION = 0;
    private static final int TYPE_ITEM = 1;

    protected final Context context;
    private final Map<String, List<T>> groups;
    private final int itemLayoutId;

    public ModelAdapter(Context context, Map<String, List<T>> groups, int itemLayoutId) {
        this.context = context;
        this.groups = groups;
        this.itemLayoutId = itemLayoutId;
    }

    /** Fills an item row (inflated from the layout given to the constructor) with item. */
    public abstract void bindItem(View itemView, T item);

    /** The text of the header row at position: the group key. */
    protected String getSectionTitle(int position) {
        Object o = getItemAt(position);
        return o == null ? "" : String.valueOf(o);
    }

    /**
     * The group key (a String) for a header row, the item for an item row, null past the end.
     */
    public Object getItemAt(int position) {
        int p = position;
        for (Map.Entry<String, List<T>> entry : groups.entrySet()) {
            List<T> items = entry.getValue();
            int size = items == null ? 0 : items.size();
            if (p == 0) {
                return entry.getKey();
            }
            p--;
            if (p < size) {
                return items.get(p);
            }
            p -= size;
        }
        return null;
    }

    private boolean isSection(int position) {
        int p = position;
        for (List<T> items : groups.values()) {
            if (p == 0) {
                return true;
            }
            int size = items == null ? 0 : items.size();
            p -= 1 + size;
            if (p < 0) {
                return false;
            }
        }
        return false;
    }

    @Override
    public int getCount() {
        int count = 0;
        for (List<T> items : groups.values()) {
            count += 1 + (items == null ? 0 : items.size());
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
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
        return isSection(position) ? TYPE_SECTION : TYPE_ITEM;
    }

    /** Header rows do not take clicks, so item click listeners only see items. */
    @Override
    public boolean isEnabled(int position) {
        return !isSection(position);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (isSection(position)) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.car_model_year, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.caryear)).setText(getSectionTitle(position));
            return convertView;
        }
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(itemLayoutId, parent, false);
        }
        bindItem(convertView, (T) getItemAt(position));
        return convertView;
    }
}
