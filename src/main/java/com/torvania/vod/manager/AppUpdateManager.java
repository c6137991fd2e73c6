/*
 * Wraps an UpdateApp instance as a lazily created singleton and turns its status callbacks into
 * dialogs on the handler thread. init must run first: it builds the UpdateApp and the
 * AppUpdateDialog and registers the shared listener, and until then checkUpdate, resumeCheckUpdate
 * and the display methods do nothing. UpdateApp reports through listener, which posts each
 * callback to MyApplication.HANDLER before showUpdateDialog or showUpdateStatus touch a dialog.
 * Status 88 fills the dialog from the version text and enables its confirm button; any other
 * status disables the button and shows the message as a hint.
 */
package com.torvania.vod.manager;

import android.content.Context;

import com.torvania.vod.MyApplication;
import com.torvania.vod.data.custom.JsonData;
import com.torvania.vod.utils.SPUtil;
import com.torvania.vod.utils.log.KLog;
import com.torvania.vod.utils.updateapp.UpdateApp;
import com.torvania.vod.view.dialog.AppUpdateDialog;
import com.torvania.vod.view.dialog.GeneralDialogManager;

/**
 * The type App update manager.
 */
public class AppUpdateManager {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private volatile static AppUpdateManager mInstance;

    /**
     * The App update dialog.
     */
    private AppUpdateDialog appUpdateDialog;

    /**
     * The Update app.
     */
    private UpdateApp updateApp;


    /**
     * Get instance app update manager.
     *
     * @return the app update manager
     */
    public static AppUpdateManager getInstance() {
        // The outer check skips the lock once the instance exists; the inner check, inside the
        // lock, keeps two racing threads from each building one.
        if (mInstance == null) {
            synchronized (AppUpdateManager.class) {
                if (mInstance == null) {
                    mInstance = new AppUpdateManager();
                }
            }
        }

        return mInstance;
    }

    /**
     * Init.
     *
     * @param context the context
     */
    public void init(Context context) {
        // Calling init again replaces both the UpdateApp and the dialog; the dialog is bound to
        // the context passed here.
        updateApp = new UpdateApp();
        appUpdateDialog = new AppUpdateDialog(context);
        updateApp.init(context, listener);
    }


    /**
     * Check update.
     */
    public void checkUpdate() {
        if (updateApp != null) {
            updateApp.checkUpdate(listener);
        }
    }

    /**
     * Resume check update.
     */
    public void resumeCheckUpdate() {
        // The check is rerun only when the force-update flag read through SPUtil is set; otherwise
        // the method logs and returns.
        if (!SPUtil.isForceUpdateApp()) {
            KLog.i("不是强制升级, 不弹框");
            return;
        }

        if (updateApp != null) {
            // This call passes no listener, unlike the one in checkUpdate.
            updateApp.checkUpdate();
        }
    }

    /**
     * Show update status.
     *
     * @param status the status
     * @param msg    the message
     */
    private void showUpdateStatus(int status, String msg) {
        // Both fields are set only by init, so before init every status is dropped.
        if (appUpdateDialog == null || updateApp == null) {
            return;
        }

        if (status == 88) {
            // The version text is parsed as JSON and its result section supplies versioncode and
            // description; the empty hint clears any earlier error message.
            String versionInfo = updateApp.readVersionTxt();
            JsonData jsonData = new JsonData(versionInfo);
            appUpdateDialog.setUpdateVersion(jsonData.getSection("result").getValueString("versioncode"), jsonData.getSection("result").getValueString("description"));
            appUpdateDialog.enableYesButton(true);
            appUpdateDialog.setHint("");
        } else {
            appUpdateDialog.enableYesButton(false);
            appUpdateDialog.setHint(msg);
        }
    }

    /**
     * 显示更新弹框.
     *
     * @param status the status
     * @param msg    the message
     */
    private void showUpdateDialog(int status, String msg) {

        // Status 66 shows the message in the general dialog and never opens the update dialog.
        if (status == 66) {
            GeneralDialogManager.getInstance().show(msg);
        } else {
            if (appUpdateDialog != null) {
                // The update dialog is opened only when not already showing, so repeated callbacks
                // refresh the status of one dialog instead of opening another.
                if (!appUpdateDialog.isShowing()) {
                    appUpdateDialog.show(new AppUpdateDialog.IUpdateListener() {
                        @Override
                        public void onConfirm() {
                            if (updateApp != null) {
                                // Confirm hands off to UpdateApp.checkAppExists; cancel does
                                // nothing.
                                updateApp.checkAppExists();
                            }
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                }

                showUpdateStatus(status, msg);
            }
        }
    }

    /**
     * The Listener.
     */
    private UpdateApp.UpdateListener listener = new UpdateApp.UpdateListener() {
        @Override
        public void getStatus(int status, String msg) {
            // Both callbacks post to MyApplication.HANDLER, so the dialog work runs on the
            // handler's thread rather than the thread that called the listener.
            MyApplication.HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    KLog.d("run: show status....status = " + status + ", msg = " + msg);
                    showUpdateStatus(status, msg);
                }
            });
        }

        @Override
        public void showDialog(int status, String msg) {
            MyApplication.HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    KLog.d("run: show dialog....status = " + status + ", msg = " + msg);
                    showUpdateDialog(status, msg);
                }
            });
        }
    };
}
