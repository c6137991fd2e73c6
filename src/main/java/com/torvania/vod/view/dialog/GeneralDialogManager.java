/*
 * Holds one process-wide GeneralDialog behind a lazily created singleton and forwards each show
 * variant to it. init must run first with a non-null Context; until then every show call returns
 * without doing anything, and once the dialog exists, later init calls keep the first one.
 */
package com.torvania.vod.view.dialog;

import android.content.Context;

/**
 * @description 提示对话框管理类
 */
public class GeneralDialogManager {
    private GeneralDialog generalDialog;

    private static volatile GeneralDialogManager mInstance;
    /**
     * Double-checked locking: the volatile field makes the fully built instance visible to threads
     * that skip the lock.
     */
    public static GeneralDialogManager getInstance() {
        if (mInstance == null) {
            synchronized (GeneralDialogManager.class) {
                if (mInstance == null) {
                    mInstance = new GeneralDialogManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * 初始化对话框
     */
    public void init(Context context) {
        // Creates the dialog once. A second call, even with a different Context, leaves the
        // existing dialog bound to its first Context.
        if (generalDialog == null && context != null) {
            generalDialog = new GeneralDialog(context);
        }
    }

    /**
     * 显示对话框
     */
    public void show(String description) {
        // Silently drops the message when init has not yet created the dialog.
        if (generalDialog == null) return;
        generalDialog.show(description);
    }

    /**
     * 显示对话框
     * @param showTime 显示时间，单位毫秒
     */
    public void show(String description, int showTime) {
        if (generalDialog == null) return;
        generalDialog.show(description, showTime);
    }

    /**
     * 显示对话框
     * @param callback 按钮点击的回调监听
     */
    public void show(String description, GeneralDialog.Callback callback) {
        if (generalDialog == null) return;
        generalDialog.show(description, callback);
    }

    /**
     * 显示对话框
     * @param type 确定按钮文本类型
     * @param callback 按钮点击的回调监听
     */
    public void show(String description, int type, GeneralDialog.Callback callback) {
        if (generalDialog == null) return;
        generalDialog.show(description, type, callback);
    }

    /**
     * 显示对话框
     * @param type 确定按钮文本类型
     * @param canceledOnTouchOutside true-点击空白区域可以取消对话框，false-点击空白区域不可以取消对话框
     * @param callback 按钮点击的回调监听
     */
    public void show(String description, int type, boolean canceledOnTouchOutside,
                     GeneralDialog.Callback callback) {
        if (generalDialog == null) return;
        generalDialog.show(description, type, canceledOnTouchOutside, callback);
    }
}
