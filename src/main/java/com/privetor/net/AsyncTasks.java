/*
 * Runs work off the main thread on a fixed pool of ten threads and returns results in two ways.
 * submit records each Future in a shared table, and a polling thread checks that table every 100
 * ms and calls onResult on the polling thread once the Future is done. runInBackground instead
 * posts the result to the main thread through a Handler. The static block starts the poller and
 * binds the Handler to the main Looper when the class is first loaded.
 */
package com.privetor.net;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class AsyncTasks {

    private static final int poolSize = 10;
    private static ExecutorService executor = Executors.newFixedThreadPool(poolSize);
    /**
     * Keyed by Future so the poller can pair a finished result with its consumer; pollCompleted
     * locks this same object while it copies it.
     */
    private static final Hashtable<Future, AsyncWork> pending = new Hashtable<>();

    private static Handler mainHandler;

    static {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Loops forever, so results from submit reach onResult up to about 100 ms after
                // the work finishes.
                while (true) {
                    sleep(100);
                    pollCompleted();
                }
            }
        }).start();
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Joins the task (call) and its consumer (onResult) in one object, so a single instance can be
     * given to submit or runInBackground.
     */
    public interface AsyncWork<T> extends ResultConsumer<T>, Callable<T> {

    }

    public static <T> void submit(AsyncWork<T> callable) {
        Future<T> future = executor.submit(callable);
        pending.put(future, callable);
    }

    private static void pollCompleted() {
        Map<Future, AsyncWork> snapshot;
        synchronized (pending) {
            // Iterates over a copy so that puts from submit on other threads cannot disturb the
            // loop.
            snapshot = new HashMap<>(pending);
        }
        for (Map.Entry<Future, AsyncWork> entry : snapshot.entrySet()) {
            if (entry.getKey().isDone()) {
                try {
                    // get does not block because isDone was checked first; the entry is removed
                    // only after onResult returns, so if get or onResult throws, the entry stays
                    // and is visited again on the next poll.
                    entry.getValue().onResult(entry.getKey().get());
                    pending.remove(entry.getKey());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    /**
     * Posts without waiting; the runnable runs later on the main looper.
     */
    public static void runOnMainThread(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public static void sleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static <T> void runInBackground(final AsyncWork<T> work) {

        execute(new Runnable() {

            @Override
            public void run() {
                try {
                    // call runs on a pool thread; if it throws, the exception is only printed and
                    // onResult is never called.
                    final T result = work.call();
                    runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            work.onResult(result);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
