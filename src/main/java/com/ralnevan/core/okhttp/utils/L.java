/*
 * Logs errors under the tag OkHttp, but only while the static debug flag is true.
 */
package com.ralnevan.core.okhttp.utils;

import android.util.Log;

public class L {

    private static boolean debug = false;

    public static void e(String msg) {
        if (debug)
            Log.e("OkHttp", msg);
    }
}
