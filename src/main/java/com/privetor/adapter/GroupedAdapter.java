/*
 * Flattens an ordered map of group titles to child lists into one list where each group gives a
 * title row followed by its children. rebuildIndex records the flat position of each title and the
 * total row count, and getItemViewType, getItem and getChild all answer from that index, so
 * notifyDataSetChanged reruns it first. Subclasses supply bindChildView; getView inflates one
 * layout for both row kinds and returns its group or item view.
 */
package com.privetor.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import com.privetor.activity.R;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 较通用的分组适配器，只要分组数据存放在 LinkedHashMap中，适配器就自动按分组依次呈现。
 *
 * @param <T> 子元素数据类型
 */
public abstract class GroupedAdapter<T> extends BaseAdapter {

    public static final int TYPE_GROUP = 0;
    public static final int TYPE_ITEM = 1;

    /**
     * Flat positions of title rows; any position without an entry is a child row.
     */
    private SparseArray<String> groupTitles = new SparseArray<>();
    private int itemCount = 0;

    /**
     * Held by reference, so edits to the map or its lists need notifyDataSetChanged to rebuild the
     * index.
     */
    private LinkedHashMap<String, List<T>> groups;

    protected Context context;
    private int itemLayoutRes;

    public GroupedAdapter(Context context, LinkedHashMap<String, List<T>> groups, @LayoutRes int itemLayoutRes) {
        this.context = context;
        this.groups = groups;
        this.itemLayoutRes = itemLayoutRes;
        rebuildIndex();
    }

    // Maps the flat list position of every group title and counts title rows plus child rows.
    private void rebuildIndex() {
        if (this.groups == null) {
            return;
        }
        groupTitles.clear();

        int index = 0;
        for (Map.Entry<String, List<T>> entry : groups.entrySet()) {
            groupTitles.put(index, entry.getKey());
            // Each group takes one title row plus its children: A with two children and B with one
            // put A at 0, B at 3 and itemCount at 5.
            index += 1 + entry.getValue().size();
            itemCount = index;
        }

        // Resets a count left over from an earlier index, since the loop never runs on an empty
        // map.
        if (groups.size() == 0) {
            itemCount = 0;
        }
    }


    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return groupTitles.get(position) != null ? TYPE_GROUP : TYPE_ITEM;
    }

    @Override
    public int getCount() {
        return itemCount;
    }

    @Override
    public Object getItem(int position) {
        if (groupTitles.get(position) != null) {
            return groupTitles.get(position);
        }
        return getChild(position);
    }

    public T getChild(int position) {
        int cursor = position;
        String title = "";
        // Walks back to the nearest title and takes the offset after it: with the layout above,
        // position 4 finds B at 3 and returns B's child 0.
        while (cursor > 0) {
            --cursor;
            title = groupTitles.get(cursor);
            if (title != null) {
                break;
            }
        }
        return groups.get(title).get(position - cursor - 1);
    }

    @Override
    public boolean isEnabled(int position) {
        return groupTitles.get(position) == null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(itemLayoutRes, parent, false);
        }
        View contentView;
        if (getItemViewType(position) == TYPE_GROUP) {
            contentView = view.findViewById(R.id.group);
            TextView titleView = (TextView) contentView;
            titleView.setText(getGroupTitle(position));
        } else {
            contentView = view.findViewById(R.id.item);
            bindChildView(contentView, getChild(position));
        }
        // The inner group or item view becomes the row; ListView later passes it back as
        // convertView, and findViewById also matches a view's own id, so the lookups above still
        // find it.
        contentView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return contentView;
    }

    protected String getGroupTitle(int position) {
        return groupTitles.get(position);
    }

    public abstract void bindChildView(View view, T data);

    @Override
    public void notifyDataSetChanged() {
        // The index must be rebuilt before observers refresh, or getCount and the view types would
        // use stale positions.
        rebuildIndex();
        super.notifyDataSetChanged();
    }

}
