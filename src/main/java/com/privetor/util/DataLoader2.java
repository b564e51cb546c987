package com.privetor.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Loads a screen's data off the main thread: execute hands it back on the main thread, load runs a
 * task that hands back its result itself (e.g. through its screen's Handler).
 */
public class DataLoader2 {

    /**
     * One load: loadData runs on a pool thread, onDataLoaded then runs on the main thread with
     * what it returned.
     */
    public interface DataCallback<T> {
        T loadData();

        void onDataLoaded(T data);
    }

    public static <T> void execute(final DataCallback<T> callback) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        ThreadPoolUtils.execute(() -> {
            final T data = callback.loadData();
            mainHandler.post(() -> callback.onDataLoaded(data));
        });
    }

    public static void load(Runnable task) {
        ThreadPoolUtils.execute(task);
    }
}
