package com.privetor.activity;

import com.privetor.data.BrandInfo;
import com.privetor.data.SeriesInfo;

import java.util.List;

/**
 * Looks up the names of the brand and series of AssessResultActivity (the buy button's
 * subscription carries them) in the server's brand list and the brand's series list, and posts
 * them to the handler. A name not found stays null.
 */
class AssessResultLoadTask implements Runnable {
    private final AssessResultActivity activity;

    AssessResultLoadTask(AssessResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        String brandName = null;
        for (BrandInfo brand : activity.dataLoader.getCarBrandList()) {
            if (brand.getId() == activity.brandId) {
                brandName = brand.getName();
            }
        }
        String seriesName = null;
        List<SeriesInfo> seriesList = activity.dataLoader.getCarSeriesList(activity.brandId);
        if (seriesList != null) {
            for (SeriesInfo series : seriesList) {
                if (series.getId() == activity.seriesId) {
                    seriesName = series.getName();
                }
            }
        }
        activity.handler.obtainMessage(AssessResultHandler.MSG_NAMES_LOADED,
                new String[]{brandName, seriesName}).sendToTarget();
    }
}
