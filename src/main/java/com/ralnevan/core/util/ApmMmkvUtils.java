/*
 * Each call fetches MMKV's default instance; nothing is cached here.
 */
package com.ralnevan.core.util;

import com.tencent.mmkv.MMKV;

/** The process-wide MMKV store (MMKV.initialize runs when the app starts). */
public class ApmMmkvUtils {

    public static MMKV getKv() {
        return MMKV.defaultMMKV();
    }
}
