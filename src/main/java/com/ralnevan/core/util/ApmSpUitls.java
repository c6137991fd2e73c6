/*
 * Static wrappers that read and write string entries in one private SharedPreferences file,
 * looking the file up again on each call.
 */
package com.ralnevan.core.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * The preferences file of the crash records: one entry per crash file (filesDir/apm_crash/key),
 * "false" while it is not uploaded yet.
 */
public class ApmSpUitls {

    private static final String FILE_NAME = "apm_crash";

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, String value) {
        // commit writes synchronously, so the entry is stored when put returns, while clear uses
        // apply and returns before the write.
        getSp(context).edit().putString(key, value).commit();
    }

    public static Map<String, ?> getAll(Context context) {
        return getSp(context).getAll();
    }

    public static void clear(Context context, String key) {
        getSp(context).edit().remove(key).apply();
    }
}
