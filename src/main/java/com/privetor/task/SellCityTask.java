package com.privetor.task;

import android.content.Context;
import android.os.Handler;

import com.privetor.data.CityInfo;
import com.ralrevel.toc.helper2.CacheHelper;

import java.util.List;

/**
 * Loads the cities where cars can be sold, off the main thread. The list arrives at the handler as
 * message 28; a failed load arrives as message 0 with the text to show.
 */
public class SellCityTask implements Runnable {
    private final Context context;
    private final Handler handler;

    public SellCityTask(Context context, Handler handler) {
        this.context = context.getApplicationContext();
        this.handler = handler;
    }

    @Override
    public void run() {
        List<CityInfo> cities = CacheHelper.getSellCarCityList();
        if (cities != null && !cities.isEmpty()) {
            handler.obtainMessage(28, cities).sendToTarget();
        } else {
            handler.obtainMessage(0, context.getString(com.privetor.activity.R.string.network_error)).sendToTarget();
        }
    }
}
