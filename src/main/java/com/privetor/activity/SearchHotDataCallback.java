/*
 * call turns each popular search from the data loader into a CarSearchInfo carrying only brand,
 * series and title. onResult keeps the list and has the activity bind it, but only when there are
 * enough entries.
 */
package com.privetor.activity;

import com.privetor.data.CarSearchInfo;
import com.privetor.data.NewCarSearchInfo;
import com.privetor.net.AsyncTasks;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the hot searches (brand, series and title of each) for SearchActivity's six keywords.
 */
class SearchHotDataCallback implements AsyncTasks.AsyncWork<List<CarSearchInfo>> {
    private final SearchActivity activity;

    SearchHotDataCallback(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public List<CarSearchInfo> call() {
        List<NewCarSearchInfo> popSearches = activity.dataLoader.getPopSearch();
        // A null from the loader passes through as null, and onResult skips it.
        if (popSearches == null) {
            return null;
        }
        // An empty loader list gives an empty list here, which onResult also skips because it has
        // fewer than six entries.
        List<CarSearchInfo> list = new ArrayList<CarSearchInfo>();
        for (NewCarSearchInfo popSearch : popSearches) {
            CarSearchInfo info = new CarSearchInfo();
            info.setBrandId(popSearch.getBrand());
            info.setSeriesId(popSearch.getSeries());
            info.setTitle(popSearch.getTitle());
            list.add(info);
        }
        return list;
    }

    @Override
    public void onResult(List<CarSearchInfo> data) {
        // bindHotSearches fills six keywords; a shorter list leaves them as they are.
        if (activity.isFinishing() || data == null || data.size() < 6) {
            return;
        }
        // The list is stored before bindHotSearches is called.
        activity.hotSearches = data;
        activity.bindHotSearches();
    }
}
