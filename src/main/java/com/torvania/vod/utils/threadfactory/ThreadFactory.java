/*
 * Hands out one cached thread pool shared by every caller, which creates threads on demand and
 * reuses idle ones.
 */
package com.torvania.vod.utils.threadfactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Shared thread pool for general background work. */
public class ThreadFactory {

    private static final ExecutorService NORMAL_POOL = Executors.newCachedThreadPool();

    public static ExecutorService getNormalPool() {
        return NORMAL_POOL;
    }
}
