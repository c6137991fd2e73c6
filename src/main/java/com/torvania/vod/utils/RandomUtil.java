/*
 * Picks a pseudo-random int from start up to but not including end; for example, getRandom(0, 10)
 * gives 0 to 9.
 */
package com.torvania.vod.utils;

public class RandomUtil {
    public static int getRandom(int start, int end) {
        return (int) (start + Math.random() * (end - start));
    }
}
