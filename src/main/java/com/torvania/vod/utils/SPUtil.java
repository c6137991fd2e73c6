/*
 * Wraps one private SharedPreferences file with typed get and set helpers and caches several
 * settings in static fields. init must run to load those caches from storage. After that, getters
 * such as isFirstBoot return the cached value without reading storage, and each matching setter
 * updates both the cache and the stored value. The MAC address and its source are not cached and
 * are read from storage on every call.
 */
package com.torvania.vod.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.torvania.vod.MyApplication;
import com.torvania.vod.utils.log.KLog;

public class SPUtil {
    private static final String SP_DATA_NAME = "wanchang_sp";
    private static final String MAC_ADDRESS = "mac_address";
    private static final String FIRST_BOOT = "first_boot";
    private static final String FIRST_FULL_SCREEN = "first_fullscreen";
    private static final String MAC_SRC = "mac_src";//mac地址来源
    public static final String APP_LANGAGE = "app_language";//界面语言
    private static final String FULLSCREEN_TIME = "fullscreen_time";//自动进入全屏的时间
    public static final String FORCE_UPDATE_APP = "force_update_app";//强制升级
    public static final String SCREEN_MODE = "screen_mode";//屏显模式
    private static SharedPreferences PREFERENCE;

    /**
     * Created lazily on first access from the application context, so MyApplication must already
     * exist; double-checked locking creates it only once.
     */
    private static SharedPreferences getPreference() {
        if (null == PREFERENCE) {
            synchronized (SPUtil.class) {
                if (null == PREFERENCE) {
                    PREFERENCE = MyApplication.getInstance().getApplicationContext().getSharedPreferences(SP_DATA_NAME, Context.MODE_PRIVATE);
                }
            }
        }
        return PREFERENCE;
    }

    public static String getString(String key, String defaultValue) {
        return getPreference().getString(key, defaultValue);
    }

    public static int getInt(String key, int defaultValue) {
        return getPreference().getInt(key, defaultValue);
    }

    public static long getLong(String key, long defaultValue) {
        return getPreference().getLong(key, defaultValue);
    }

    public static float getFloat(String key, float defaultValue) {
        return getPreference().getFloat(key, defaultValue);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return getPreference().getBoolean(key, defaultValue);
    }

    /**
     * apply writes to disk asynchronously, but the in-memory preferences return the new value
     * immediately.
     */
    public static void setString(String key, String value) {
        getPreference().edit().putString(key, value).apply();
    }

    public static void setInt(String key, int value) {
        getPreference().edit().putInt(key, value).apply();
    }

    public static void setLong(String key, long value) {
        getPreference().edit().putLong(key, value).apply();
    }

    public static void setFloat(String key, float value) {
        getPreference().edit().putFloat(key, value).apply();
    }

    public static void setBoolean(String key, boolean value) {
        getPreference().edit().putBoolean(key, value).apply();
    }

    /**
     * These defaults match the ones used in init, and the cached getters return them if init has
     * not run.
     */
    private static boolean isFirstBoot = true;
    private static boolean isFirstFullScreen = true;
    private static String appLanguage = "";
    private static boolean isForceUpdateApp = false;
    private static int fullscreenTime = 0;
    private static int screenMode = 1;

    /**
     * Call this before using the cached getters, and again after any caller writes APP_LANGAGE,
     * FORCE_UPDATE_APP or SCREEN_MODE directly through setString, setBoolean or setInt, because
     * those writes bypass the cache.
     */
    public static void init() {
        isFirstBoot = getBoolean(FIRST_BOOT, true);
        isFirstFullScreen = getBoolean(FIRST_FULL_SCREEN, true);
        fullscreenTime = getInt(FULLSCREEN_TIME, 0);
        isForceUpdateApp = getBoolean(FORCE_UPDATE_APP, false);
        KLog.i("强制升级：" +isForceUpdateApp);
        appLanguage = getString(APP_LANGAGE, "");
        KLog.i("当前界面语种：" + appLanguage);
        screenMode = getInt(SCREEN_MODE, 1);
        KLog.i("当前屏显模式：" + screenMode);
    }

    /**
     * Returns an empty string both when the address was never set and when it was set to null.
     */
    public static String getMacAddress() {
        return getString(MAC_ADDRESS, "");
    }

    public static void setMacAddress(String macaddress) {
        if (null == macaddress) {
            macaddress = "";
        }
        KLog.i("记录Mac地址: " + macaddress);
        setString(MAC_ADDRESS, macaddress);
    }

    public static String getMacSrc() {
        return getString(MAC_SRC, "");
    }

    public static void setMacSrc(String source) {
        if (null == source) {
            source = "";
        }
        KLog.i("记录Mac地址来源: " + source);
        setString(MAC_SRC, source);
    }

    public static boolean isFirstBoot() {
        return isFirstBoot;
    }

    /**
     * Updates the cached field before the stored value, so isFirstBoot reflects the change
     * immediately.
     */
    public static void setFirstBoot(boolean firstBoot) {
        isFirstBoot = firstBoot;
        setBoolean(FIRST_BOOT, firstBoot);
    }

    public static boolean isFirstFullScreen() {
        return isFirstFullScreen;
    }

    public static void setFirstFullScreen(boolean firstFullScreen) {
        isFirstFullScreen = firstFullScreen;
        setBoolean(FIRST_FULL_SCREEN, firstFullScreen);
    }
    
    public static boolean isForceUpdateApp() {
        return isForceUpdateApp;
    }

    public static void setForceUpdateApp(boolean forceUpdateApp) {
        isForceUpdateApp = forceUpdateApp;
        KLog.i("记录强制升级标识: " + forceUpdateApp);
        setBoolean(FORCE_UPDATE_APP, forceUpdateApp);
    }
    
    public static int getFullScreenTime(){
        return fullscreenTime;
    }

    public static void setFullScreenTime(int fullscreenTime) {
        SPUtil.fullscreenTime = fullscreenTime;
        setInt(FULLSCREEN_TIME, fullscreenTime);
    }

    public static String getAppLangage() {
        return appLanguage;
    }

    public static void setAppLangage(String appLangage) {
        // A null language is ignored and the previous value is kept; an empty string is stored.
        if (null == appLangage) {
            return;
        }
        appLanguage = appLangage;
        KLog.i("切换界面语言: language = " + appLangage);
        setString(APP_LANGAGE, appLangage);
    }

    public static int getScreenMode() {
        return screenMode;
    }

    public static void setScreenMode(int screenMode) {
        SPUtil.screenMode = screenMode;
        KLog.i("切换屏显模式: mode = " + screenMode);
        setInt(SCREEN_MODE, screenMode);
    }

}
