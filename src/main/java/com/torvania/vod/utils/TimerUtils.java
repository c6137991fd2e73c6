/*
 * Wraps Thread.sleep so callers need not catch InterruptedException.
 */
package com.torvania.vod.utils;

public class TimerUtils {

    /** Sleeps the current thread; an interrupt ends the sleep early and keeps the flag set. */
    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Setting the flag again lets code further up the stack still see the interrupt.
            Thread.currentThread().interrupt();
        }
    }
}
