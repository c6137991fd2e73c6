/*
 * Holds process-wide state for the app: its own instance, the current main activity and a
 * main-looper Handler. onCreate sets the instance, registers the language lifecycle callbacks and
 * runs the Configurator chain once per process. onDestroy and exitSystem perform the same
 * teardown: they send the close-room message, stop audio recording, destroy the presentation,
 * clear LauncherActivity.init, finish the stored activity, then kill the process.
 */
package com.torvania.vod;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.support.multidex.MultiDex;
import android.support.v7.app.AppCompatActivity;

import com.torvania.vod.data.constants.Configurator;
import com.torvania.vod.manager.PresentationManager;
import com.torvania.vod.manager.ServerManager;
import com.torvania.vod.record.AudioRecordManager;
import com.torvania.vod.utils.MultiLanguageUtils;
import com.torvania.vod.utils.log.KLog;

public class MyApplication extends Application {
    /**
     * Assigned in onCreate; getInstance returns null until then.
     */
    private static MyApplication sInstance;
    public static AppCompatActivity sActivity;
    /**
     * Bound to the main looper, so runnables posted from any thread run on the UI thread.
     */
    public static Handler HANDLER = new Handler(Looper.getMainLooper());

    public static MyApplication getInstance() {
        return sInstance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Called in attachBaseContext so classes in secondary dex files are available before
        // providers and onCreate run.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        KLog.i("onCreate:");
        KLog.i("main_thread_id = " + Looper.getMainLooper().getThread().getId());
        registerActivityLifecycleCallbacks(MultiLanguageUtils.callbacks);
        // Each with-step is called in this order on the instance returned by init, so any step
        // that needs another's setup must come after it.
        Configurator.getInstance()
                .init(this)
                .withResource()
                .withMMKV()
                .withSP()
                .withLanguage()
                .withApm()
                .withAutoSize()
                .withHdmiDevice()
                .withUsbDevice()
                .withRxCache()
                .withTest();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        KLog.i("onConfigurationChanged: new_config = " + newConfig.toString());
        // 系统配置变化后重新应用应用语言
        MultiLanguageUtils.attachBaseContext(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        KLog.i("onTerminate:");
    }

    /**
     * Not an Application lifecycle callback; MainActivity calls it when it is stopped in the
     * background or destroyed, and the call never returns because the process is killed.
     */
    public void onDestroy() {
        KLog.i("MyApplication onDestroy=====>");
        ServerManager.getInstance().sendCloseRoomMsg();
        AudioRecordManager.getInstance().stopRecord();
        PresentationManager.getInstance().destroy();
        LauncherActivity.init = false;
        if (null != sActivity) {
            sActivity.finish();
        }
        KLog.i("MyApplication onDestroy=====>end");
        // killProcess then System.exit ends the process, so anything after this call does not run.
        Process.killProcess(Process.myPid());
        System.exit(0);
    }

    /**
     * Same steps as onDestroy with different log text; MainActivity's exit dialog calls it on
     * confirm.
     */
    public void exitSystem() {
        KLog.i("MyApplication exitSystem=====>");
        ServerManager.getInstance().sendCloseRoomMsg();
        AudioRecordManager.getInstance().stopRecord();
        PresentationManager.getInstance().destroy();
        LauncherActivity.init = false;
        if (null != sActivity) {
            sActivity.finish();
        }
        KLog.i("MyApplication exitSystem=====>end");
        Process.killProcess(Process.myPid());
        System.exit(0);
    }

    private void gotoHome() {
        try {
            KLog.i("MyApplication gotoHome=====>");
            Intent mIntent = new Intent();
            ComponentName comp = new ComponentName("com.android.launcher3", "com.android.launcher3.Launcher");
            mIntent.setComponent(comp);
            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startActivity(mIntent);
                KLog.i("MyApplication gotoHome=====>end");
            }
        } catch (Exception e) {
            KLog.e("MyApplication gotoHome=====>error = " + e.getMessage());
            e.printStackTrace();
        }
    }
}
