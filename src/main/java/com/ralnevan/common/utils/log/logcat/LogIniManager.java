/*
 * Reads and writes two flags in the "LOG" section of a log.ini file under the SD-card config path.
 * A static block creates that file if it is absent and loads it before any method runs. Each
 * setter saves the file right after changing its value. getProp reads an Android system property
 * through reflection.
 */
package com.ralnevan.common.utils.log.logcat;

import com.ralnevan.common.data.IniData;
import com.ralnevan.core.cfg.ApmConstant;
import com.ralnevan.core.util.ApmFileUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class LogIniManager {

    static private IniData logIni;
    static private String sectionLog = "LOG";

    static {
        // create the config file if it does not exist yet
        if(!ApmFileUtil.fileIsExists(ApmConstant.PATH.PATH_SDCARD_CONFIG + "log.ini")){
            ApmFileUtil.makeRootDirectory(ApmConstant.PATH.PATH_SDCARD_CONFIG);
            ApmFileUtil.makeFilePath(ApmConstant.PATH.PATH_SDCARD_CONFIG,"log.ini");
        }
        // Runs once on class load, so logIni is set before any getter or setter is called.
        logIni = new IniData(ApmConstant.PATH.PATH_SDCARD_CONFIG + "log.ini", "utf-8");
    }

    public static void init(final String path) {
        // Builds an IniData from the given path only when none is loaded; otherwise the loaded one
        // is kept.
        if(logIni != null)
            return;

        logIni = new IniData(path, "utf-8");
    }

    public interface LOGSETKEY {
        String isOpenAlways = "is_open_always";
        String isTodayUpdate = "is_today_update";
    }

    public static String getOpenAlways() {
        // Passes "1" as the fallback argument for the key.
        return (String) logIni.get(sectionLog, LOGSETKEY.isOpenAlways, "1");
    }

    public static void setOpenAlways(String value) {
        logIni.set(sectionLog, LOGSETKEY.isOpenAlways, value);
        // Saving on each set writes the change to disk right away.
        logIni.save();
    }

    public static String getTodayUpdate() {
        return (String) logIni.get(sectionLog, LOGSETKEY.isTodayUpdate, "1");
    }

    public static void setTodayUpdate(String value) {
        logIni.set(sectionLog, LOGSETKEY.isTodayUpdate, value);
        logIni.save();
    }

    public static String getProp(String key) {
        Class<?> c;
        try {
            c = Class.forName("android.os.SystemProperties");
            // SystemProperties.get(String) is looked up by reflection. The call passes the Class
            // object as its receiver, which a static method ignores.
            Method get = c.getDeclaredMethod("get", String.class);
            return (String) get.invoke(c, key);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // Reached after any of the four reflection failures has been printed.
        return "";
    }
}
