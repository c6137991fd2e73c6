/*
 * Keeps process-wide static settings about the app's build type and version and answers checks
 * derived from them. projectType comes from setProjectType, or from the PROJECT_TYPE constant of
 * the app's BuildConfig class, which is read by reflection when getProjectType finds the field
 * empty. isAlone, isNetwork, isFamily, isOperating, getProjectModel and getAppSoftType read the
 * field directly. They therefore see only a value that was set or resolved before they run. The
 * app name, version name and version code are loaded together from PackageManager on the first
 * request and then cached.
 */
package com.ralnevan.core.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Field;

/**
 * 版本控制
 */
public class ApmVersionUtil {
    public static final String MODEL_3288 = "3288";
    public static final String MODEL_A40 = "a40";
    public static final String MODEL_OPERATING = "tp_operating";
    /**
     * Used only to choose the BuildConfig class name in getProjectType. setmContext must run
     * before the first lookup, or the fixed fallback package is used instead.
     */
    private static Context mContext;
    private static String projectType = "";
    // app名称
    private static String appName = "";
    // app版本号
    private static String versionName = "";
    // app版本序号
    private static String versionCode = "";
    /**
     * These are public and not final, so reassigning either one changes what isOperating compares
     * operatingMode against.
     */
    public static  String OPERATING_MODE_OPERATING = "alone_operating";//独立版运营模式
    public static  String OPERATING_MODE_FAMILY = "alone_family";//独立版家用模式

    /**
     * Starts with the same text as OPERATING_MODE_FAMILY, so an operating project type gives 2
     * from isOperating until setOperatingMode changes the mode.
     */
    private static String operatingMode = "alone_family";

    public static String getOperatingMode() {
        return operatingMode;
    }

    public static void setOperatingMode(String model) {
        // Null or empty input is ignored, and the current mode is kept.
        if(!TextUtils.isEmpty(model)){
            operatingMode = model;
        }

    }
    /**
     * 初始化类
     * @param context
     */
    public static void setmContext(Context context){
        mContext = context;
    }
    /**
     * 设置APP类型
     * @param str
     */
    public static void setProjectType(String str){
        projectType = str;
    }

    /**
     * 获取APP类型
     * @return
     */
    public static String getProjectType(){
        // The lookup is retried on every call while projectType stays empty, for example when the
        // class or field is missing. A failure only prints the exception, and the empty string is
        // returned.
        if(TextUtils.isEmpty(projectType)){
            //反射获取BuildConfig类中的PROJECT_TYPE字段
            Class clz = null;
            try {
                String appClass = "";
                if(mContext == null){
                    // Without a context, a fixed package name is used to find the BuildConfig
                    // class.
                    appClass = "com.torvania.vod" + ".BuildConfig";
                }else {
                    appClass = mContext.getPackageName()+ ".BuildConfig";
                }
                clz = Class.forName(appClass);
                if (clz != null) {
                    Field field = clz.getDeclaredField("PROJECT_TYPE");
                    if (field != null) {
                        // get(null) reads a static field. The value is stored in projectType, so
                        // later calls skip reflection.
                        projectType = field.get(null).toString();
                        Log.i("获取ProjectType=", projectType);
                    }
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return projectType;
    }

    /**
     * 当前APP类型是否为独立版
     * @return
     */
    public static  boolean isAlone(){
        // When nothing is set, a caller gets false here but true from both isNetwork and isFamily.
        if(TextUtils.isEmpty(projectType)){
            return false;
        }else {
            return projectType.startsWith("alone");
        }
    }

    /**
     * 当前APP类型是否为网络版
     * @return
     */
    public static  boolean isNetwork(){
        if(TextUtils.isEmpty(projectType)){
            return true;
        }else {
            return projectType.startsWith("network");
        }
    }

    /**
     * 当前APP类型是否为家用版
     * @return
     */
    public static  boolean isFamily(){
        if(TextUtils.isEmpty(projectType)){
            return true;
        }else {
            return projectType.contains("family");
        }
    }

    /**
     * 当前APP类型是否为运营版
     * @return 返回1为运营版，返回2为家用版，返回为-1不确定
     */
    public static  int isOperating(){
        // For example, projectType "alone_family_operating" contains "operating", so with the
        // default mode "alone_family" the result is 2.
        if(!TextUtils.isEmpty(projectType) && projectType.contains("operating")){
            if (TextUtils.equals(operatingMode,OPERATING_MODE_OPERATING)){
                return 1;
            }else if (TextUtils.equals(operatingMode,OPERATING_MODE_FAMILY)){
                return 2;
            }else
                return -1;
        }else {
            return -1;
        }
    }
    /**
     * 比较
     * str1 本地版本号
     * str2 线上版本号
     * 若str1<str2或两者段数不同,返回true
     * 否则返回false
     * */
    public static boolean compareToVersion(String str1, String str2) {
        // Every 'v' is removed, not only a leading one, before the split on dots.
        str2 = str2.replace("v", "");
        str1 = str1.replace("v", "");
        String[] onlineParts = str2.split("\\.");
        String[] localParts = str1.split("\\.");
        // A different number of segments counts as needing an update: "1.2" against "1.2.0"
        // returns true.
        if (onlineParts.length != localParts.length) {
            return true;
        }else {
            // Segments are compared from left to right, and the first unequal pair decides. Local
            // "v1.2.9" against online "1.3.0" returns true at the second segment, and identical
            // versions fall through to false.
            for (int i = 0; i < onlineParts.length; i++) {
                // If converting or comparing a segment throws, that segment is skipped and the
                // comparison moves on.
                try {
                    if (ApmConversionsUtil.stringToInteger(localParts[i]) > ApmConversionsUtil.stringToInteger(onlineParts[i])) {
                        return false;
                    }
                    if (ApmConversionsUtil.stringToInteger(localParts[i]) < ApmConversionsUtil.stringToInteger(onlineParts[i])) {
                        return true;
                    }
                } catch (Exception e) {
                }
            }
        }
        return false;
    }

    /**
     * 获取当前APP机型
     * @return MODEL_3288 3288机型
     *          MODEL_A40 a40机型
     *          MODEL_OPERATING 运营机型
     */
    public static String getProjectModel(){
        // Only exact matches count; any other type, including an empty one, falls back to
        // MODEL_A40.
        if (TextUtils.equals(projectType,"alone_family_a40")){
            return ApmVersionUtil.MODEL_A40;
        }else if(TextUtils.equals(projectType,"alone_family_3288")){
            return ApmVersionUtil.MODEL_3288;
        }else if(TextUtils.equals(projectType,"alone_family_operating")){
            return ApmVersionUtil.MODEL_OPERATING;
        }
        return ApmVersionUtil.MODEL_A40;
    }

    public static String getAppVersionName(Context context) {
        // getLocalVersion fills all three cached values at once, so any of these getters loads all
        // of them when its own value is still empty.
        if (versionName.equals("")) {
            getLocalVersion(context);
        }
        return versionName;
    }

    /**
     * 获取app版本号
     *
     * @param context
     * @return
     */
    public static String getAppVersionCode(Context context) {
        if (versionCode.equals("")) {
            getLocalVersion(context);
        }
        return versionCode;
    }
    /**
     * 获取app名称
     *
     * @param context
     * @return
     */
    public static String getAppName(Context context) {
        if (appName.equals("")) {
            getLocalVersion(context);
        }
        return appName;
    }
    /**
     * 获取当前应用的名称、版本名和版本号并缓存
     */
    private static void getLocalVersion(Context context) {
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            // Joining with "" turns the label CharSequence into a String. If a lookup throws, the
            // values not yet assigned stay empty, and the next getter call tries again.
            appName = manager.getApplicationLabel(context.getApplicationInfo())+"";
            versionName = info.versionName;
            versionCode = info.versionCode + "";
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取项目软件ID
     * @return
     */
    public static String getAppSoftType(){
        // Exact project types map to fixed ID strings. Any other type, including an empty one,
        // gets the same ID as the 3288 type.
        if (TextUtils.equals(projectType,"alone_family_a40")){
            return "1316";
        }else if(TextUtils.equals(projectType,"alone_family_3288")){
            return "1306";
        }else if(TextUtils.equals(projectType,"alone_family_operating")){
            return "1326";
        }

        return "1306";
    }
}
