package com.privetor.component;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;

import com.privetor.activity.R;
import com.privetor.component.swipe.SwipeLayout;
import com.privetor.component.swipe.SwipeManager;

import java.util.ArrayList;
import java.util.List;

/**
 * A ListView adapter of swipe-to-delete rows that can also be ticked in edit mode. Subclasses
 * create, hold and fill the rows; this class keeps the ticked positions and reports "all ticked"
 * to selectListener.
 */
public abstract class BaseListAdapter extends BaseAdapter implements SelectableAdapter {

    protected boolean editMode;
    protected final List<Integer> selectedPositions = new ArrayList<>();
    protected ToggleListener selectListener;
    private final SwipeManager swipeManager = new SwipeManager();

    public abstract View createItemView(int position, ViewGroup parent);

    /**
     * Called once per new row view, to create its holder and keep it as the view's tag.
     */
    public abstract void initItemView(View view);

    public abstract void bindItemView(int position, View itemView);

    protected abstract int getDataSize();

    /**
     * The id of the row's SwipeLayout.
     */
    public abstract int getSwipeViewId(int position);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = createItemView(position, parent);
            initItemView(view);
        }
        View swipe = view.findViewById(getSwipeViewId(position));
        if (swipe instanceof SwipeLayout) {
            SwipeLayout swipeLayout = (SwipeLayout) swipe;
            swipeLayout.setSwipeEnabled(!editMode);
            swipeManager.bind(swipeLayout);
        }
        bindItemView(position, view);
        return view;
    }

    /**
     * Finds the views every row holder has.
     */
    protected void initBaseHolder(BaseViewHolder holder, View view) {
        holder.selectBox = view.findViewById(R.id.cb_select);
    }

    /**
     * Ticks the box of the row as its position is ticked, and keeps the ticked positions in step
     * with the box.
     */
    protected void bindSelectBox(BaseViewHolder holder, final int position) {
        holder.selectBox.setOnCheckedChangeListener(null);
        holder.selectBox.setChecked(selectedPositions.contains(position));
        holder.selectBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                if (!selectedPositions.contains(position)) {
                    selectedPositions.add(position);
                }
            } else {
                selectedPositions.remove(Integer.valueOf(position));
            }
            if (selectListener != null) {
                selectListener.onToggled(getDataSize() == selectedPositions.size());
            }
        });
    }

    /**
     * Before the row at position is removed: closes the open rows and shifts the ticked positions
     * after it.
     */
    protected void prepareDelete(int position) {
        closeAllItems();
        List<Integer> shifted = new ArrayList<>();
        for (Integer selected : selectedPositions) {
            if (selected < position) {
                shifted.add(selected);
            } else if (selected > position) {
                shifted.add(selected - 1);
            }
        }
        selectedPositions.clear();
        selectedPositions.addAll(shifted);
    }

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * Single lets one row be swiped open at a time; Multiple leaves the others open.
     */
    public void setMode(com.privetor.component.swipe.util.Attributes.Mode mode) {
        swipeManager.setMode(mode);
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        closeAllItems();
        notifyDataSetChanged();
    }

    @Override
    public void setSelectable(boolean selectable) {
        resetSelection();
        setEditMode(selectable);
    }

    public void resetSelection() {
        selectedPositions.clear();
        notifyDataSetChanged();
    }

    @Override
    public List<Integer> getSelectedPositions() {
        return new ArrayList<>(selectedPositions);
    }

    @Override
    public void closeAllItems() {
        swipeManager.closeAllItems();
    }

    public static class BaseViewHolder {
        public CompoundButton selectBox;
    }
}
