/*
 * Blanks device identifiers that the push SDK keeps on the device, writing empty strings rather
 * than removing keys. Two methods write the same generated-id key in the shared push profile
 * preferences. One blanks the imei entry in a separate private preferences file, and one writes
 * the same generated-id key into the system-wide settings table. Each method commits or writes at
 * once, and none reads or checks the old value.
 */
package com.ralnevan.common.jpush;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;

public class JpushManager {
    private static final String TAG = "JpushManager";
    /**
     * Resolved once, when the class loads, from the external storage root.
     */
    public static String JIG_DEVICEID = Environment.getExternalStorageDirectory().getPath() + "/data/.push_deviceid";
    public static String JIG_GENERATED = "devcie_id_generated";
    public static String JIG_PROFILE = "cn.jpush.android.user.profile";

    public static final void deleteJiguangDevice_id(Context context) {
        Log.d("JpushManager", "deleteJiguangDevice_id()");
        // MODE_MULTI_PROCESS makes other processes sharing this profile file reload it.
        // Blanking the value keeps the key present.
        SharedPreferences.Editor editor = context.getSharedPreferences(JIG_PROFILE, Context.MODE_MULTI_PROCESS).edit();
        editor.putString(JIG_GENERATED, "");
        editor.commit();
    }

    /**
     * Same file, key and empty value as deleteJiguangDevice_id, so calling either gives the same
     * stored result.
     */
    public static void deleteJiGuanDevice_Regid(Context context) {
        Log.d("JpushManager", "deleteJiGuanDevice_Regid()");
        SharedPreferences.Editor editor = context.getSharedPreferences(JIG_PROFILE, Context.MODE_MULTI_PROCESS).edit();
        editor.putString("devcie_id_generated", "");
        editor.commit();
    }

    public static void deleteJiGuanDevice_Imei(Context context) {
        Log.d("JpushManager", "deleteJiGuanDevice_Imei()");
        // A different preferences file from the profile above, opened in private mode, so only the
        // imei entry there is touched.
        SharedPreferences.Editor editor = context.getSharedPreferences("cn.jpush.preferences.v2", Context.MODE_PRIVATE).edit();
        editor.putString("imei", "");
        editor.commit();
    }

    public static void deleteJguangSettingDevice_id(Context context) {
        Log.d("JpushManager", "deleteJguangSettingDevice_id()");
        // Writes to the device's system settings rather than to app preferences, so the blank
        // value sits outside this app's own data.
        Settings.System.putString(context.getContentResolver(), JIG_GENERATED, "");
    }
}
