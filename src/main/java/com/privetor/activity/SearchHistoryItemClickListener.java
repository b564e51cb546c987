/*
 * Turns a tapped row position into the searchHistory entry at the same index and selects it.
 */
package com.privetor.activity;

import android.view.View;
import android.widget.AdapterView;

import com.privetor.data.CarSearchInfo;

/**
 * A tap on an entry of SearchActivity's history chooses that car again.
 */
class SearchHistoryItemClickListener implements AdapterView.OnItemClickListener {
    private final SearchActivity activity;

    SearchHistoryItemClickListener(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions outside 0..size-1 are ignored rather than throwing IndexOutOfBoundsException.
        if (position >= 0 && position < activity.searchHistory.size()) {
            activity.onSearchItemSelected(activity.searchHistory.get(position));
        }
    }
}
