/*
 * Lazily created singleton that runs Runnables on a cached thread pool, which reuses idle threads
 * and adds new ones when all are busy.
 */
package com.ralnevan.core.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Background executor of the module: tasks run on a cached thread pool. */
public class ApmThreadTask {

    private static ApmThreadTask instance;

    private final ExecutorService otherExecutor = Executors.newCachedThreadPool();

    protected ApmThreadTask() {
    }

    /**
     * synchronized, so two first callers cannot create two pools.
     */
    public static synchronized ApmThreadTask getInstance() {
        if (instance == null) {
            instance = new ApmThreadTask();
        }
        return instance;
    }

    public void executorOtherThread(Runnable runnable) {
        otherExecutor.execute(runnable);
    }
}
