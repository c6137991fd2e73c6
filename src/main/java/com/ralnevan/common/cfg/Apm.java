/*
 * Sets up the APM module once at app start and records crash reports for later upload. The host
 * passes its IMachineConfig and IMachineParams through the setters, then calls startApm. startApm
 * keeps the application and hands the config and params to LogStoreFile. It then starts Bugly,
 * starts JPush if enabled, and installs a process-wide uncaught-exception handler. That handler,
 * and WatchManager for stalls, call saveCrashInfo, which stores each record as a file plus a
 * "false" flag in ApmSpUitls.
 */
package com.ralnevan.common.cfg;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.ralnevan.common.utils.log.logcat.LogStoreFile;
import com.ralnevan.core.cfg.ApmConstant;
import com.ralnevan.core.cfg.ICustomAction;
import com.ralnevan.core.cfg.IMachineConfig;
import com.ralnevan.core.cfg.IMachineParams;
import com.ralnevan.core.util.ApmDateUtil;
import com.ralnevan.core.util.ApmFileUtil;
import com.ralnevan.core.util.ApmSpUitls;
import com.tencent.bugly.crashreport.CrashReport;

import org.json.JSONObject;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Start of the APM module: keeps the application and the host's config and params, points the
 * module's paths at the host's root dir, starts Bugly and JPush and records uncaught exceptions
 * for LogStoreFile to report.
 */
public class Apm {
    /**
     * No setter assigns this field; the host assigns it directly. JpushReceiver reads it and drops
     * pushed commands while it is null.
     */
    public static ICustomAction customAction;
    public static IMachineConfig machineConfig;
    public static IMachineParams machineParams;
    /** Set once the server accepted the device info / the log upload. */
    public static boolean isUploadMac = false;
    public static boolean isStartUploadLog = false;

    private static Application mApplication;
    private static final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * These instance setters write static fields. Both must run before startApm, which
     * dereferences machineConfig at once and passes both to LogStoreFile.
     */
    public void setMachineConfig(IMachineConfig config) {
        machineConfig = config;
    }

    public void setMachineParams(IMachineParams params) {
        machineParams = params;
    }

    public void startApm(Application application, String buglyAppId, boolean debug) {
        mApplication = application;
        ApmConstant.mConext = application;
        // A null machineConfig throws NullPointerException here. That happens before Bugly, JPush
        // or the crash handler are set up.
        ApmConstant.PATH.reset(machineConfig.getRootDir());
        LogStoreFile.getInstance().setMachineConfigs(machineConfig);
        LogStoreFile.getInstance().setMachineParams(machineParams);
        // The system property bugly.upload=false keeps Bugly off the network.
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(application);
        // Boolean.parseBoolean gives true only for "true" in any letter case. With the property
        // unset the default "true" applies, so uploading is on.
        strategy.setUploadProcess(Boolean.parseBoolean(System.getProperty("bugly.upload", "true")));
        CrashReport.initCrashReport(application, buglyAppId, debug, strategy);
        if (machineConfig.enableJpush()) {
            JPushInterface.init(application);
        }
        // The handler that was the default before this call is captured so each crash is first
        // recorded and then passed on. Calling startApm twice nests two handlers, and each crash
        // is then written twice.
        final Thread.UncaughtExceptionHandler next = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                StringWriter trace = new StringWriter();
                e.printStackTrace(new PrintWriter(trace));
                // This runs synchronously on the crashing thread, so the file is written before
                // the previous handler runs.
                saveCrashInfo("crash", trace.toString());
                if (next != null) {
                    next.uncaughtException(t, e);
                }
            }
        });
    }

    public static Context getApplicationContext() {
        return mApplication;
    }

    /** Handler of the main thread. */
    public static Handler getHandler() {
        return mHandler;
    }

    /**
     * Writes one record as JSON to files/apm_crash/KEY and marks KEY "false" (not reported yet) in
     * ApmSpUitls; LogStoreFile sends it with InfoApi.reportCrashInfo.
     */
    public static void saveCrashInfo(String crashType, String crashInfo) {
        // Before startApm has set the application nothing is written, and the record is silently
        // dropped.
        if (mApplication == null) {
            return;
        }
        try {
            // The key is the type plus epoch millis, for example "anr_" followed by 13 digits. Two
            // records of one type in the same millisecond share a key, so the second overwrites
            // the first.
            String key = crashType + "_" + System.currentTimeMillis();
            JSONObject record = new JSONObject();
            record.put("mac", machineParams.getMac(mApplication));
            record.put("storeId", machineParams.getStorieId());
            record.put("projectType", machineParams.getProjectType());
            record.put("appVersion", machineParams.getAppVersionName(mApplication));
            record.put("crashType", crashType);
            record.put("crashTime", ApmDateUtil.getDateTimeFormat(System.currentTimeMillis()));
            record.put("crashInfo", crashInfo);
            String dir = mApplication.getFilesDir().getAbsolutePath() + "/apm_crash/";
            ApmFileUtil.makeRootDirectory(dir);
            ApmFileUtil.writeTxtToFileUtf8(record.toString(), dir + key);
            ApmSpUitls.put(mApplication, key, "false");
        } catch (Exception ex) {
            Log.e("Apm", "saveCrashInfo: " + ex.getMessage());
        }
    }
}
