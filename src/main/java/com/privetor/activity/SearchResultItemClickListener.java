/*
 * Reads the tapped row from the adapter itself, so the car selected is whatever the list is
 * showing at that position.
 */
package com.privetor.activity;

import android.view.View;
import android.widget.AdapterView;

import com.privetor.data.CarSearchInfo;

/**
 * A tap on a suggestion of SearchActivity chooses that car.
 */
class SearchResultItemClickListener implements AdapterView.OnItemClickListener {
    private final SearchActivity activity;

    SearchResultItemClickListener(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        // A null item or a row of another type is skipped.
        if (item instanceof CarSearchInfo) {
            activity.onSearchItemSelected((CarSearchInfo) item);
        }
    }
}
