/*
 * String helpers that drop a file extension and turn a map into log text.
 */
package com.torvania.vod.utils;

import java.util.Map;

public class StringUtil {

    /** The file name without its extension: "123.mpg" gives "123". */
    public static String getStrSubstSuffix(String fileName) {
        int dot = fileName.lastIndexOf('.');
        // Cuts at the last dot, so "a.b.mpg" gives "a.b", and a name without a dot comes back
        // unchanged.
        return dot < 0 ? fileName : fileName.substring(0, dot);
    }

    /** One "key = value" line per entry, for the log. */
    public static String toString(Map<String, String> map) {
        StringBuilder sb = new StringBuilder();
        // A null map gives "".
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                sb.append(entry.getKey()).append(" = ").append(entry.getValue()).append('\n');
            }
        }
        return sb.toString();
    }
}
