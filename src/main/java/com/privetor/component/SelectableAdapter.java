package com.privetor.component;

import java.util.List;

/**
 * A list adapter whose rows can be ticked for a batch delete.
 */
public interface SelectableAdapter {
    void setSelectable(boolean selectable);

    List<Integer> getSelectedPositions();

    void closeAllItems();

    int getCount();

    boolean isEnabled(int position);
}
