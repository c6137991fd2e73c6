/*
 * Sends the APM module's debug, info and error lines to logcat under one fixed tag.
 */
package com.ralnevan.common.utils.log;

import android.util.Log;

/** Logger of the APM module: every line goes to logcat under one tag. */
public class ApmLog {

    private static final String TAG = "ApmLog";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
