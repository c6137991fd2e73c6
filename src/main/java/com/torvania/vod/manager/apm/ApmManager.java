/*
 * Sets up the monitoring library and starts log collection. init builds an Apm with this package's
 * MachineConfig and MachineParams, starts it, registers CustomAction to handle commands, and tags
 * Bugly crash reports with the store id, MAC and device model from AppConstants. startLogcatAndApm
 * sets the JPush tag and picks between showing the on-screen log view and saving the log file. It
 * then starts MAC reporting, log upload, the machine-config request and a log space check.
 * ensureRequestMachineCfg repeats the MAC and upload steps only while Apm's flags show they have
 * not run.
 */
package com.torvania.vod.manager.apm;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.ralnevan.common.cfg.Apm;
import com.ralnevan.common.collect.InfoApi;
import com.ralnevan.common.jpush.ExampleUtil;
import com.ralnevan.common.utils.log.logcat.LogIniManager;
import com.ralnevan.common.utils.log.logcat.LogViewer;
import com.ralnevan.common.utils.log.logcat.UploadFileUitls;
import com.torvania.vod.R;
import com.torvania.vod.data.constants.AppConstants;
import com.torvania.vod.utils.SPUtil;
import com.tencent.bugly.crashreport.CrashReport;

public class ApmManager {

    /**
     * 初始化APM
     * 1、设置机器配置和参数并启动APM
     * 2、注册自定义命令处理
     * 3、向Bugly上报设备信息
     */
    public static void init(Application application) {
        Apm apm = new Apm();
        apm.setMachineConfig(new MachineConfig());
        apm.setMachineParams(new MachineParams());
        // The two configuration objects must be set before startApm so the library can read the
        // root directory, switches and device identity when it starts.
        apm.startApm(application, "YOUR_BUGLY_APP_ID", false);
        Apm.customAction = new CustomAction();                      // 注册自定义命令处理
        CrashReport.putUserData(application, "store_id", AppConstants.System.STORE_ID);
        CrashReport.putUserData(application, "mac", AppConstants.System.MAC_ADDRESS);
        CrashReport.putUserData(application, "device_model", AppConstants.System.DEVICE_MODEL);
    }
    
    /**
     * 设置jpush标签，按配置打开日志窗口或保存日志，并启动mac信息和日志上传
     */
    public static void startLogcatAndApm(Context context) {
        ExampleUtil.setJPushTag(AppConstants.System.APP_TYPE);
        // The on-screen log view is used if either the stored preference or the ini property is
        // "true". Saving the log file is considered only when neither is set and the ini
        // open-always value is "1".
        if (SPUtil.getBoolean("openlogcat", false)
                || TextUtils.equals(LogIniManager.getProp("openlogcat"), "true")
        ) {
            LogViewer.showView(context, R.layout.show_log_ui);
        } else if (TextUtils.equals(LogIniManager.getOpenAlways(), "1")) {
            LogViewer.saveCollectLogFile();
        }
        InfoApi.collectMacInfo();
        InfoApi.startUploadLog();
        InfoApi.getMachineCfg();
        UploadFileUitls.getInstance().CheckLogSpace();
    }

    /**
     * 确保已上报mac信息，上传日志文件并启动log上传
     */
    public static void ensureRequestMachineCfg() {
        // Whether a repeat call skips collectMacInfo and startUploadLog depends only on Apm's
        // static flags. uploadLogFile runs on every call.
        if (!Apm.isUploadMac) {
            InfoApi.collectMacInfo();
        }
        UploadFileUitls.getInstance().uploadLogFile();
        if (!Apm.isStartUploadLog) {
            InfoApi.startUploadLog();
        }
    }

}
