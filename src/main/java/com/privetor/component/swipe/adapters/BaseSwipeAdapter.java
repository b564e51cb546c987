package com.privetor.component.swipe.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.privetor.activity.R;
import com.privetor.component.SelectableAdapter;
import com.privetor.component.swipe.SwipeLayout;
import com.privetor.component.swipe.SwipeManager;
import com.privetor.component.swipe.util.Attributes;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * A ListView adapter whose rows may be swipe layouts and carry a tick box (R.id.cb_select) for a
 * batch delete. Subclasses make the row in getRowView; the box shows only while selectable.
 */
public abstract class BaseSwipeAdapter extends BaseAdapter implements SelectableAdapter {

    private final SwipeManager swipeManager = new SwipeManager();
    private final TreeSet<Integer> selected = new TreeSet<>();
    private boolean selectable = false;

    /**
     * The row of this position, filled with its item.
     */
    protected abstract View getRowView(int position, View convertView, ViewGroup parent);

    @Override
    public final View getView(final int position, View convertView, ViewGroup parent) {
        View row = getRowView(position, convertView, parent);
        if (row instanceof SwipeLayout) {
            swipeManager.bind((SwipeLayout) row);
        }
        CheckBox box = (CheckBox) row.findViewById(R.id.cb_select);
        if (box != null) {
            // The listener is removed before the state is set, so a recycled row doesn't change
            // the selection of the position it showed before.
            box.setOnCheckedChangeListener(null);
            box.setChecked(selected.contains(position));
            box.setVisibility(selectable ? View.VISIBLE : View.GONE);
            box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        selected.add(position);
                    } else {
                        selected.remove(position);
                    }
                }
            });
        }
        return row;
    }

    /**
     * Leaving the selectable state drops the selection.
     */
    @Override
    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
        if (!selectable) {
            selected.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * The ticked positions, in ascending order.
     */
    @Override
    public List<Integer> getSelectedPositions() {
        return new ArrayList<>(selected);
    }

    @Override
    public void closeAllItems() {
        swipeManager.closeAllItems();
    }

    @Override
    public void setMode(Attributes.Mode mode) {
        swipeManager.setMode(mode);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
