package com.privetor.component;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.privetor.activity.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A ListView adapter whose enabled rows can be ticked in edit mode (their CheckBox "itemcheck").
 * The ticked positions are kept in one list that callers may edit in place; every tick reports
 * to the listener whether all enabled rows are ticked.
 */
public abstract class SelectListAdapter extends BaseAdapter {

    private final List<Integer> selectedPositions = new ArrayList<>();
    private final ToggleListener listener;
    private boolean editMode;

    protected SelectListAdapter(ToggleListener listener) {
        this.listener = listener;
    }

    /**
     * Builds or refills the row at position; the row of an enabled position holds R.id.itemcheck.
     */
    protected abstract View getRowView(int position, View convertView, ViewGroup parent);

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = getRowView(position, convertView, parent);
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.itemcheck);
        if (checkBox != null) {
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setVisibility(editMode ? View.VISIBLE : View.GONE);
            checkBox.setChecked(selectedPositions.contains(position));
            checkBox.setOnCheckedChangeListener((button, checked) -> {
                if (checked && !selectedPositions.contains(position)) {
                    selectedPositions.add(position);
                } else if (!checked) {
                    selectedPositions.remove(Integer.valueOf(position));
                }
                listener.onToggled(selectedPositions.size() == getEnabledCount());
            });
        }
        return view;
    }

    private int getEnabledCount() {
        int count = 0;
        for (int i = 0; i < getCount(); i++) {
            if (isEnabled(i)) {
                count++;
            }
        }
        return count;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    /**
     * The live list of ticked positions.
     */
    public List<Integer> getSelectedPositions() {
        return selectedPositions;
    }

    public void clearSelection() {
        selectedPositions.clear();
        notifyDataSetChanged();
    }
}
