package com.torvania.vod.utils;

import com.ralnevan.core.util.ApmUnzipUtil;

/** The app's name for {@link ApmUnzipUtil}: Unzip(zip, dir, handler) reports 0 done, 1 failed. */
public class UnzipUtil extends ApmUnzipUtil {
}
