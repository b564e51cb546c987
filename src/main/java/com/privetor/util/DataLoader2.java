package com.privetor.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Loads a screen's data off the main thread and hands it back on the main thread.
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
		ThreadPoolUtils.execute(new Runnable() {
			@Override
			public void run() {
				final T data = callback.loadData();
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						callback.onDataLoaded(data);
					}
				});
			}
		});
	}
}
