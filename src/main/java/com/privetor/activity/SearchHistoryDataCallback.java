package com.privetor.activity;

import android.view.View;
import android.widget.ArrayAdapter;

import com.privetor.data.CarSearchInfo;
import com.privetor.net.AsyncTasks;

import java.util.List;

/**
 * Loads this category's search history (newest first) into SearchActivity's history list; the
 * clear link shows only when there is history to clear.
 */
class SearchHistoryDataCallback implements AsyncTasks.AsyncWork<List<CarSearchInfo>> {
    private final SearchActivity activity;

    SearchHistoryDataCallback(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public List<CarSearchInfo> call() {
        return activity.dataLoader.getSearchInfo(activity.category);
    }

    @Override
    public void onResult(List<CarSearchInfo> data) {
        if (activity.isFinishing()) {
            return;
        }
        activity.searchHistory = data;
        activity.historyList.setAdapter(new ArrayAdapter<CarSearchInfo>(activity, R.layout.fuzzy_item, data));
        activity.clearHistoryView.setVisibility(data.isEmpty() ? View.GONE : View.VISIBLE);
    }
}
