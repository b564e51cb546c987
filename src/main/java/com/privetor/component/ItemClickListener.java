package com.privetor.component;

import android.view.View;
import android.widget.AdapterView;

/**
 * An AdapterView item-click listener for callers that only need the clicked position.
 */
public abstract class ItemClickListener implements AdapterView.OnItemClickListener {

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        onItemClicked(position);
    }

    /** position counts from the adapter's first row (header views of a ListView included). */
    public abstract void onItemClicked(int position);
}
