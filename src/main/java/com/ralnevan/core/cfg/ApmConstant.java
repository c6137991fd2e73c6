/*
 * Holds process-wide mutable settings as public static fields shared by every class that reads
 * them, plus fixed model names and MMKV key strings. PATH derives all storage folders from one
 * external-storage root at class load. Its two reset methods rewrite that root and the folders
 * under it at runtime, and also set the isCheckMnt and isCheckDoneSd flags.
 */
package com.ralnevan.core.cfg;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

public class ApmConstant {
    public static Context mConext;

    public static String MAC = "";

    public static long startTime = 0;

    public static String jpushId = "";

    public static String packageFilterName = "";

    public static boolean isCheckDoneSd = false;//是否检查地址
    public static boolean isCheckMnt = true;//是否检查/mnt生命周期

    //区分配件
    public static class DEVICES {
        public static final String MODEL_H6_YUNMAO = "KTV_H6";//云猫机型
        public static final String MODEL_H6_YUNMAO_SHINE = "SHINE_H6";//云猫机型 闪耀机配
        public static final String MODEL_H6_YUNMAO_TIANPU = "TIANPU_H6";//云猫机型 天普机配
    }

    //MMKV键值对应
    public static class MMKV {
        public static final String MMKV_MEDIA_VOLUME = "mmkv_media_volume";//机顶盒启动的初始音量
        public static final String MMKV_WATCH_RECORD = "mmkv_watch_record";//视频通话录视频一体机同步视频音视频

        public static String IS_ENABLE_NETWORK_LOC = "is_enable_network_loc";//是否开启通过wifi的定位

        public static String IS_ENABLE_LOC = "is_enable_loc";//是否开启定位
        public static String IS_CHECK_SONG_MD5 = "is_check_song_md5";//是否开启歌曲文件完整性查看
        public static String IS_ENABLE_APM = "is_enable_apm";//是否开启守护设备

        public static String IS_ENABLE_WATCH = "is_enable_watch";//是否开启监测宿主
        public static String APM_SERVER_TIME = "apm_server_time";//守护设备探测时长
    }

    //项目相关配置相关
    public static class SYSTEM {
        public static String SOFTDOG_NUMBER = "";//项目加密狗
    }

    //文件地址路径
    public static class PATH {
        /**
         * Computed once at class load. PATH_SDCARD_RECORD is built from the root at that moment,
         * and neither reset method recomputes it.
         */
        public static String PATH_SDCARD = Environment.getExternalStorageDirectory().getPath() + "/";//内置sd卡地址
        public static String PATH_SDCARD_ROOT = PATH_SDCARD + "torvania/";//shinektv地址
        public static String PATH_SDCARD_SHINEDB = PATH_SDCARD_ROOT + "shinedb/";//shinedb
        public static String PATH_SDCARD_LOG = PATH_SDCARD_ROOT + "log/";//log
        public static String PATH_SDCARD_CONFIG = PATH_SDCARD_ROOT + "config/";//config

        public static String PATH_SDCARD_RECORD = PATH_SDCARD_ROOT + "record/";//录音录视频文件地址

        /**
         * Empty input is ignored and a missing trailing slash is added, so /mnt/usb gives root
         * /mnt/usb/ and shinedb /mnt/usb/shinedb/. isCheckMnt drops to false only when the new
         * root differs from the current one, and this method never sets it back to true.
         */
        public static void reset(String path) {
            if (TextUtils.isEmpty(path)) {
                return;
            }
            if (!path.endsWith("/")) {
                path = path + "/";
            }
            if (!TextUtils.equals(path, PATH_SDCARD_ROOT)) {//不一致才停止
                isCheckMnt = false;
            }
            PATH_SDCARD_ROOT = path;
            Log.e("ApmConstant=====", path);
            PATH_SDCARD_SHINEDB = PATH_SDCARD_ROOT + "shinedb/";
            PATH_SDCARD_LOG = PATH_SDCARD_ROOT + "log/";
            PATH_SDCARD_CONFIG = PATH_SDCARD_ROOT + "config/";
        }

        /**
         * No slash is appended here, so the path must end in / itself: /storage/ext/ gives root
         * /storage/ext/torvania/. This overwrites any root set earlier by reset.
         */
        public static void resetSdcardPath(String path) {
            if (TextUtils.isEmpty(path)) {
                return;
            }
            isCheckDoneSd = true;
            PATH_SDCARD = path;
            PATH_SDCARD_ROOT = PATH_SDCARD + "torvania/";
            Log.e("ApmConstant=====", path);
            PATH_SDCARD_SHINEDB = PATH_SDCARD_ROOT + "shinedb/";
            PATH_SDCARD_LOG = PATH_SDCARD_ROOT + "log/";
            PATH_SDCARD_CONFIG = PATH_SDCARD_ROOT + "config/";
        }
    }
}
