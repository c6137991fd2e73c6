/*
 * Adds a single-thread executor for database work to the shared thread helper, reached through one
 * lazily created instance.
 */
package com.torvania.vod.utils;

import com.ralnevan.core.util.ApmThreadTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's background executors: database work runs in order on one thread, other work on the
 * cached pool of {@link ApmThreadTask}.
 */
public class ThreadTask extends ApmThreadTask {

    private static ThreadTask instance;

    /**
     * One thread runs the tasks one at a time in the order they were submitted, so database tasks
     * never overlap.
     */
    private final ExecutorService dbExecutor = Executors.newSingleThreadExecutor();

    private ThreadTask() {
    }

    /**
     * Synchronized so that concurrent first callers still share one instance.
     */
    public static synchronized ThreadTask getInstance() {
        if (instance == null) {
            instance = new ThreadTask();
        }
        return instance;
    }

    public void executorDBThread(Runnable runnable) {
        dbExecutor.execute(runnable);
    }
}
