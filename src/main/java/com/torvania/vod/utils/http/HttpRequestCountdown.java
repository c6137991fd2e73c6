/*
 * Repeats a retry on the main thread. start calls back at once on the calling thread. The tick
 * runnable then reposts itself every period and calls back until stop clears the running flag and
 * removes the queued tick.
 */
package com.torvania.vod.utils.http;

import android.os.Handler;
import android.os.Looper;

import com.torvania.vod.utils.log.KLog;

/**
 * Retries a request: after start() the callback ticks at once (isFirstOnTick true), then every
 * given number of seconds until stop().
 */
public class HttpRequestCountdown {

    public interface Callback {
        void onTick(boolean isFirstOnTick);
    }

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private final String name;
    private final long periodMillis;
    private final Callback callback;
    private volatile boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // A tick already dequeued when stop runs sees running as false and returns without
            // calling back.
            if (!running) {
                return;
            }
            KLog.i(name + ": retry");
            // The next tick is queued before the callback runs, so a stop made inside the callback
            // still removes it.
            HANDLER.postDelayed(this, periodMillis);
            callback.onTick(false);
        }
    };

    public HttpRequestCountdown(String name, int seconds, Callback callback) {
        this.name = name;
        // Multiplied as a long, so 30 seconds gives 30000 ms without int overflow.
        this.periodMillis = seconds * 1000L;
        this.callback = callback;
    }

    public boolean isRuning() {
        return running;
    }

    public void start() {
        running = true;
        // Any pending tick is cleared, so calling start twice does not double the ticking.
        HANDLER.removeCallbacks(tick);
        HANDLER.postDelayed(tick, periodMillis);
        // This first call runs on the caller's thread, which need not be the main thread.
        callback.onTick(true);
    }

    public void stop() {
        running = false;
        HANDLER.removeCallbacks(tick);
    }
}
