package com.privetor.util;

import com.privetor.net.AsyncTasks;

/**
 * Runs the screens' server requests off the main thread; a task hands its result back itself
 * (e.g. through its screen's Handler).
 */
public class DataLoader2 {

    public static void load(Runnable task) {
        AsyncTasks.execute(task);
    }
}
