/*
 * Debounces clicks with three separate last-accepted timestamps, so ordinary clicks, back presses
 * and custom-delay clicks never block one another.
 */
package com.torvania.vod.utils;

/**
 * Click and key debouncing: a call that comes too soon after the last accepted one is reported as
 * a fast double click, and the caller drops it.
 */
public class OnclickUtil {

    private static final long MIN_CLICK_DELAY_TIME = 500;

    private static long lastClickTime;
    private static long lastBackClickTime;
    private static long lastDelayClickTime;

    public static synchronized boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        // Suppose a click was accepted at 1000 ms. A click at 1400 is rejected and leaves the
        // timestamp alone, so a click at 1500 is accepted; rejected clicks never extend the
        // window.
        if (time - lastClickTime < MIN_CLICK_DELAY_TIME) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    public static synchronized boolean isFastDoubleBackClick() {
        long time = System.currentTimeMillis();
        if (time - lastBackClickTime < MIN_CLICK_DELAY_TIME) {
            return true;
        }
        lastBackClickTime = time;
        return false;
    }

    public static synchronized boolean isFastDoubleClickDelay(int delayMillis) {
        long time = System.currentTimeMillis();
        // The delay is chosen per call, but all callers share one timestamp, so an accept by any
        // caller also starts the window for the others.
        if (time - lastDelayClickTime < delayMillis) {
            return true;
        }
        lastDelayClickTime = time;
        return false;
    }
}
