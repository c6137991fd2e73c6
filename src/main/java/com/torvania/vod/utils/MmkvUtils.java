package com.torvania.vod.utils;

import com.ralnevan.core.util.ApmMmkvUtils;

/** The app's keys in the MMKV store that it shares with the APM module ({@link #getKv()}). */
public class MmkvUtils extends ApmMmkvUtils {

    /** Switch of the preloading of queued songs (default on). */
    public static final String PRELOAD_OPEN = "preload_open";
}
