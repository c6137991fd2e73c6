/*
 * Holds the database and app version strings from version.ini under the config path, loaded once
 * into a static IniData. The outer init must run first: it stores the IniData and then has VERSION
 * read both keys from the VERSION section, defaulting to "0". Getters re-read the ini on every
 * call once it is loaded and otherwise return the cached value. Setters do nothing before loading,
 * turn empty input into "0", then update the cache and save the file straight away.
 */
package com.torvania.vod.manager;

import android.text.TextUtils;

import com.torvania.vod.data.constants.PathConstants;
import com.torvania.vod.data.custom.IniData;

/**
 * 版本配置管理
 *
 */
public class VersionIniManager {
    private static final String sVERSION = "VERSION"; 
    private static IniData configIni = null;
    
    public static void init() {
        // Later calls are no-ops, so the file is read only by the first init.
        if(configIni != null) return;
        String dir = PathConstants.PATH_SDCARD_CONFIG + "version.ini";
        init(new IniData(dir));
    }
    
    private static void init(IniData iniData) {
        if(iniData == null || configIni != null) return;
        configIni = iniData;
        // Must follow the assignment above, since VERSION.init reads configIni directly with no
        // null check.
        VERSION.init();
    }
    
    
    /**
     * 版本数据管理
     */
    public static class VERSION {
        private static String dbVersion = "0";
        private static String appVersion = "0";
        
        public static void init() {
            dbVersion = (String) configIni.get(sVERSION, "db_version", "0");
            appVersion = (String) configIni.get(sVERSION, "app_version", "0");
        }
        
        /**
         * 获取数据库版本
         */
        public static String getDbVersion() {
            // Re-reading on each call picks up values written by the setters or a reloaded file;
            // before init this returns the "0" default.
            if(configIni != null) {
                dbVersion =  (String) configIni.get(sVERSION, "db_version", "0");
            }
            return dbVersion;            
        }
        
        /**
         * 保存数据库版本
         * @param version
         */
        public static void setDbVersion(String version) {
            if(configIni == null) return;
            // A null or empty version is stored as "0", matching the read default, so the key
            // never holds an empty value.
            if (TextUtils.isEmpty(version)) version = "0";
            dbVersion = version;
            configIni.set(sVERSION, "db_version", version);
            // Each setter writes the file at once, so two setters in a row save twice.
            configIni.save();
        }        

        /**
         * 获取APP软件版本
         */
        public static String getAppVersion() {
            if(configIni != null) {
                appVersion =  (String) configIni.get(sVERSION, "app_version", "0");
            }
            return appVersion;            
        }
        
        /**
         * 保存APP版本
         * @param version
         */
        public static void setAppVersion(String version) {
            if(configIni == null) return;
            if (TextUtils.isEmpty(version)) version = "0";
            appVersion = version;
            configIni.set(sVERSION, "app_version", version);
            configIni.save();
        }        
    }
    
}
