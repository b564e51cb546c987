package com.privetor.component;

import android.widget.ListAdapter;

import java.util.List;

/**
 * A list adapter whose rows can be ticked for a batch delete.
 */
public interface SelectableAdapter extends ListAdapter {
    void setSelectable(boolean selectable);

    List<Integer> getSelectedPositions();

    void closeAllItems();

    int getCount();

    boolean isEnabled(int position);

    Object getItem(int position);

    /** Single: at most one row open (swiped) at a time; Multiple: any number. */
    void setMode(com.privetor.component.swipe.util.Attributes.Mode mode);
}
