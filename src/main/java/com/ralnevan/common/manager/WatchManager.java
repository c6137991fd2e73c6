/*
 * Detects main-thread stalls from one daemon thread. The watcher posts a runnable that stores a
 * new tick value, sleeps, and checks whether the main thread ran it. A missed tick is written
 * through Apm.saveCrashInfo, which makes it part of the crash-report upload.
 */
package com.ralnevan.common.manager;

import android.os.Looper;

import com.ralnevan.common.cfg.Apm;
import com.ralnevan.common.utils.log.ApmLog;
import com.ralnevan.core.cfg.ApmConstant;
import com.ralnevan.core.util.ApmMmkvUtils;

/**
 * Watches the host app while is_enable_watch is set: every 5 s a tick is posted to the main thread;
 * when it has not run 5 s later the main thread is stuck, and its stack is recorded as an "anr"
 * crash record (once per stall).
 */
public class WatchManager {
    private static final long INTERVAL = 5000;
    private static volatile WatchManager instance;
    private Thread watchThread;
    private volatile long tick;

    public static WatchManager getInstance() {
        if (instance == null) {
            synchronized (WatchManager.class) {
                if (instance == null) {
                    instance = new WatchManager();
                }
            }
        }
        return instance;
    }

    public synchronized void startWatch() {
        // The MMKV flag is read only here, so clearing it later does not stop a running watcher. A
        // second call is ignored once a thread exists.
        if (watchThread != null || !ApmMmkvUtils.getKv().decodeBool(ApmConstant.MMKV.IS_ENABLE_WATCH, false)) {
            return;
        }
        ApmLog.d("WatchManager: startWatch");
        watchThread = new Thread("ApmWatchThread") {
            @Override
            public void run() {
                boolean reported = false;
                while (true) {
                    // Suppose tick is 7: sent is 8. If the main thread runs the post within 5 s,
                    // tick becomes 8 and no stall is seen. If it stays 7, the stall is recorded.
                    // The posts that pile up meanwhile run once the main thread is free.
                    final long sent = tick + 1;
                    Apm.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            tick = sent;
                        }
                    });
                    try {
                        Thread.sleep(INTERVAL);
                    } catch (InterruptedException e) {
                        // An interrupt ends the thread, but watchThread stays set, so startWatch
                        // never starts a new one.
                        return;
                    }
                    if (tick == sent) {
                        // One tick getting through ends the stall, so the next stall is reported
                        // again.
                        reported = false;
                    } else if (!reported) {
                        reported = true;
                        StringBuilder trace = new StringBuilder("main thread blocked for " + INTERVAL + " ms\n");
                        for (StackTraceElement element : Looper.getMainLooper().getThread().getStackTrace()) {
                            trace.append("\tat ").append(element).append('\n');
                        }
                        ApmLog.e("WatchManager: " + trace);
                        Apm.saveCrashInfo("anr", trace.toString());
                    }
                }
            }
        };
        // As a daemon thread it does not keep the process alive.
        watchThread.setDaemon(true);
        watchThread.start();
    }
}
