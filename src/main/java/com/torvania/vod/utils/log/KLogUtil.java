/*
 * Logs the top or bottom edge of a JSON block at debug level: a box corner character followed by
 * 88 double-line border characters.
 */
package com.torvania.vod.utils.log;

import android.util.Log;

/** Helpers of {@link KLog}: the border lines around a JSON block. */
public class KLogUtil {

    private static final String BORDER = new String(new char[88]).replace('\0', '\u2550');

    public static void printLine(String tag, boolean isTop) {
        Log.d(tag, (isTop ? "\u2554" : "\u255A") + BORDER);
    }
}
