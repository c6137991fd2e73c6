/*
 * Holds mutable process-wide statics that other code fills in at start-up and reads when building
 * requests. Only the fields set from Build and BuildConfig have real values before that; the
 * string fields start empty. isJhzTv compares the build-time package id with PKG_JHZTV, so its
 * answer is fixed for a given build.
 */
package com.torvania.vod.data.constants;

import android.os.Build;

import com.torvania.vod.BuildConfig;

/**
 * 全局常量与开关: the device and store identity sent with every server request, and the feature
 * switches. Inside this file "System" is the nested class, not java.lang.System.
 */
public class AppConstants {

    /**
     * BuildConfig.PKG of the JHZ TV package (system disk under /media, settings page, TW prices).
     */
    private static final int PKG_JHZTV = 1;

    public static boolean isJhzTv() {
        return BuildConfig.PKG == PKG_JHZTV;
    }

    /**
     * Plain public static fields with no locking. Writers such as Configurator.withSP and
     * NetWorkManager assign them directly, and readers see whatever was stored last.
     */
    public static class System {
        public static String STORE_ID = "";                 // 门店编号, config.ini [SYSTEM] STORE_ID
        public static String STORE_NAME = "";               // 门店名称, from the getcode reply
        public static String MAC_ADDRESS = "";              // 设备mac, kept in SPUtil
        public static String MAC_SRC = "";                  // mac地址来源 (network interface)
        public static String CPU_ID = Build.BOARD;          // sent as "cpu": the board name
        public static String DEVICE_MODEL = Build.MODEL;    // 设备型号
        /**
         * Build-time numbers are kept here as strings, so they can go into request text without
         * converting them at each call.
         */
        public static String APP_TYPE = String.valueOf(BuildConfig.APP_TYPE);   // 项目类型
        public static String SOFT_TYPE = BuildConfig.FLAVOR_app;                // 版本更新类型
        public static String PLATFORM = "android";          // header Sstar-Platform
        public static String SIGN_KEY = "";                 // 接口签名key, config.ini [SYSTEM] SIGN_KEY
        public static String ADMIN_PASSWORD = "";           // 管理员密码, config.ini [SYSTEM] ADMIN_PASSWORD
        public static int SONG_TYPE = 1;                    // song_type of bootup and song url requests
        public static boolean IS_NETWORK_OK = false;        // 网络是否可用, kept by NetWorkManager
        public static boolean SUPPORT_RECORD = true;        // 支持评分、录音
        public static boolean GLOBAL_RECORD = false;        // 开机即打开麦克风 (voice communication source)
    }
}
