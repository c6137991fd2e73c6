/*
 * Compares two dotted version names numerically, one part at a time.
 */
package com.torvania.vod.utils.updateapp;

import com.torvania.vod.utils.ConversionsUtil;

public class VersionUtil {

    /**
     * Compares dotted versions part by part, a missing part counting as 0: greater than 0 when
     * version1 is newer, 0 when equal, less than 0 when older.
     */
    public static int compareVersionName(String version1, String version2) {
        String[] parts1 = version1.split("\\.");
        String[] parts2 = version2.split("\\.");
        // Example: "1.10" against "1.9.5" has equal first parts, then 10 against 9 returns 1 and
        // the third part is never read; "2.0" against "2" returns 0 because the missing part
        // counts as 0.
        int length = Math.max(parts1.length, parts2.length);
        for (int i = 0; i < length; i++) {
            int v1 = i < parts1.length ? ConversionsUtil.stringToInteger(parts1[i]) : 0;
            int v2 = i < parts2.length ? ConversionsUtil.stringToInteger(parts2[i]) : 0;
            if (v1 != v2) {
                return v1 - v2;
            }
        }
        return 0;
    }
}
