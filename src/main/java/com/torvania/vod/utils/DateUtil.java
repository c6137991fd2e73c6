/*
 * Adds server-corrected time and a frame-counter class to the shared date helpers, reached through
 * one eager instance.
 */
package com.torvania.vod.utils;

import com.ralnevan.core.util.ApmDateUtil;
import com.torvania.vod.utils.http.SStarSystemUtils;

/**
 * Date helpers of {@link ApmDateUtil}, with the time of the server: the local clock corrected by
 * the difference that the server last reported ({@link SStarSystemUtils#interval}).
 */
public class DateUtil extends ApmDateUtil {

    private static final DateUtil INSTANCE = new DateUtil();

    public static DateUtil getInstance() {
        return INSTANCE;
    }

    /** Unix time of the server, in seconds. */
    public static String getServerTimeInSecond() {
        // Local seconds plus the stored offset. A local 1000 s with interval 30 gives "1030", and
        // the integer division drops the milliseconds first.
        return "" + (System.currentTimeMillis() / 1000 + SStarSystemUtils.interval);
    }

    /** Frame-rate counter of a GL view. */
    public class frame extends Frame {
        /**
         * As a non-static inner class it is built from an instance, for example
         * DateUtil.getInstance().new frame(tag).
         */
        public frame(String tag) {
            super(tag);
        }
    }
}
