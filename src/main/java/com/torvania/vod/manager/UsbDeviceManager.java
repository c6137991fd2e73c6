/*
 * Listens for storage and USB broadcasts and, when a volume is mounted, classifies it by marker
 * files to decide whether to offer an app restart. init registers one anonymous receiver on the
 * application context. onReceive turns the intent's file URI into a directory path ending in a
 * separator, maps the action string to a local code, then acts on that code. On mount, the new
 * volume's type number is compared with the one SongStorageManager currently holds. A dialog that
 * restarts the app appears when no type is loaded or the current number is larger; on eject, a
 * notice appears only for the current storage root.
 */
package com.torvania.vod.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;

import com.torvania.vod.MyApplication;
import com.torvania.vod.R;
import com.torvania.vod.data.entity.StorageInfo;
import com.torvania.vod.utils.FileUtil;
import com.torvania.vod.utils.StorageUtil;
import com.torvania.vod.utils.SystemUtil;
import com.torvania.vod.utils.log.KLog;
import com.torvania.vod.view.dialog.GeneralDialog;
import com.torvania.vod.view.dialog.GeneralDialogManager;

import java.io.File;

/**
 * USB设备插拔监听
 */
public class UsbDeviceManager {
    /**
     * volatile, together with the second null check inside the lock in getInstance, makes
     * concurrent first calls share one instance.
     */
    private static volatile UsbDeviceManager mInstance = null;

    public static UsbDeviceManager getInstance() {
        if (mInstance == null) {
            synchronized (UsbDeviceManager.class) {
                if (mInstance == null) {
                    mInstance = new UsbDeviceManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * 初始化
     */
    public void init() {
        // Each call registers another receiver, so calling init twice would handle every broadcast
        // twice.
        initReceiver();
    }

    private static final int ACTION_MEDIA_MOUNTED         = 0;  //挂载广播
    private static final int ACTION_MEDIA_EJECT           = 1;  //弹出广播
    private static final int ACTION_MEDIA_UNMOUNTED       = 2;  //卸载广播
    private static final int ACTION_USB_DEVICE_ATTACHED   = 3;  //插入广播
    private static final int ACTION_USB_DEVICE_DETACHED   = 4;  //拔出广播

    /**
     * 注册广播
     */
    private void initReceiver() {
        // Anonymous receiver; it is never unregistered here, so it lives as long as the
        // application context.
        BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onReceive(Context context, Intent intent) {
                Uri uridir = intent.getData();
                // Broadcasts without a data URI carry no path and are dropped before any action is
                // examined.
                if (uridir == null)  return;
                String dir = uridir.getPath();
                if (TextUtils.isEmpty(dir)) return;
                // The trailing separator lets marker names be appended directly, e.g. "/mnt/sda1"
                // becomes "/mnt/sda1/" and the check below looks for
                // "/mnt/sda1/.torvania_disk_all".
                dir = dir + File.separator; //确保以"/"结尾
                // -1 stays when the action matches no case, which sends control to the logging
                // default branch below; MEDIA_REMOVED, though registered, ends up there.
                int action = -1;
                String rawAction = intent.getAction();
                switch (rawAction) {
                    case "android.intent.action.MEDIA_MOUNTED"://挂载广播
                        action = ACTION_MEDIA_MOUNTED;
                        break;
                    case "android.intent.action.MEDIA_EJECT"://弹出广播
                        action = ACTION_MEDIA_EJECT;
                        break;
                    case "android.intent.action.MEDIA_UNMOUNTED"://卸载广播
                        action = ACTION_MEDIA_UNMOUNTED;
                        break;
                    case "android.hardware.usb.action.USB_DEVICE_ATTACHED"://插入广播
                        action = ACTION_USB_DEVICE_ATTACHED;
                        break;
                    case "android.hardware.usb.action.USB_DEVICE_DETACHED"://拔出广播
                        action = ACTION_USB_DEVICE_DETACHED;
                        break;
                    default://其他广播
                        break;
                }
                // 0 means no type chosen; the branches below set 2, 3, 4 or 7, and a smaller
                // number wins in the restart comparisons.
                int storageType = 0;
                String shineDir;
                boolean needRestart = false; //是否弹窗提示重启
                switch (action) {
                    case ACTION_MEDIA_MOUNTED: //挂载
                        // The whole-disk marker file is checked first, so it wins over any
                        // torvania_vod folder on the same volume.
                        if (FileUtil.fileIsExists(dir + ".torvania_disk_all")) {//硬盘分区
                            KLog.i("扩展目录挂载: 单硬盘分区存储 dir = " + dir);
                            storageType = 2;
                            shineDir = dir;
                            //如果未加载存储设备或存储设备级别低则弹出
                            if (SongStorageManager.getInstance().getStorageType() == 0
                                    || SongStorageManager.getInstance().getStorageType() > 2) {
                                needRestart = true;
                            }
                        } else { //分区文件夹
                            // 硬盘分区存在则处理
                            shineDir = dir + "torvania_vod/";
                            // A volume without a torvania_vod directory is ignored completely,
                            // with no dialog.
                            if (FileUtil.fileIsExists(shineDir) && FileUtil.isDirectory(shineDir)) {
                                // .shine_tf is checked before .shine, so a folder holding both
                                // markers is treated as type 3.
                                if (FileUtil.fileIsExists(shineDir + ".shine_tf")) {
                                    KLog.i("扩展目录挂载: TF卡存储 dir = " + dir);
                                    storageType = 3;
                                    //如果未加载存储设备或存储设备级别低则弹出
                                    if (SongStorageManager.getInstance().getStorageType() == 0
                                            || SongStorageManager.getInstance().getStorageType() > 3) {
                                        needRestart = true;
                                    }
                                } else if (FileUtil.fileIsExists(shineDir + ".shine")) {
                                    KLog.i("扩展目录挂载: 内置U盘存储 dir = " + dir);
                                    storageType = 4;
                                    //如果未加载存储设备或存储设备级别低则弹出
                                    if (SongStorageManager.getInstance().getStorageType() == 0
                                            || SongStorageManager.getInstance().getStorageType() > 4) {
                                        needRestart = true;
                                    }
                                } else {
                                    KLog.i("扩展目录挂载: 外置U盘存储 dir = " + dir);
                                    SongStorageManager.getInstance().getStorageType();
                                    // Type 7 never sets needRestart, so a plain external drive is
                                    // only logged.
                                    storageType = 7;
                                }
                            } else {
                                KLog.e("扩展目录挂载: 不存在或不是目录. dir = " + shineDir);
                                return;
                            }
                        }

                        if (needRestart) {
                            StorageInfo storageInfo = new StorageInfo();
                            //获取分区总大小
                            float totalSize = StorageUtil.getUSBStorageTotalSize(dir, 3);
                            // Rounds to one decimal place, e.g. 14.86 becomes 148.6, rounds to 149
                            // and ends as 14.9.
                            totalSize = Math.round(totalSize * 10) / 10.0f;
                            //获取分区可用大小
                            float availableSize = StorageUtil.getUSBStarageAvailableSize(dir, 3);
                            availableSize = Math.round(availableSize * 10) / 10.0f;
                            storageInfo.setStorageType(storageType);
                            storageInfo.setTotalSize(totalSize);
                            storageInfo.setAvailableSize(availableSize);
                            // Root dir keeps the trailing separator, the same form the eject
                            // branch compares against.
                            storageInfo.setRootDir(dir);
                            storageInfo.setShineDir(shineDir);
                            KLog.i("扩展目录挂载: dir = " + shineDir + " total_size = " + totalSize + "GB" + " available_ize = " + availableSize + "GB");
                            GeneralDialogManager.getInstance().show(ResManager.getInstance().getString(R.string.dialog_usb_mounted), new GeneralDialog.Callback() {
                                @Override
                                public void onConfirm() {
                                    // Confirming restarts the whole app; cancel and finish leave
                                    // the current storage untouched.
                                    SystemUtil.restartApp();
                                }

                                @Override
                                public void onCancel() {

                                }

                                @Override
                                public void onFinish() {
                                }
                            });
                        }
                        break;
                    case ACTION_MEDIA_EJECT://弹出
                        KLog.i("扩展目录拔出: dir = " + dir);
                        StorageInfo checkType = SongStorageManager.getInstance().getStorageInfo();
                        // The comparison includes the appended separator, so a match needs the
                        // stored root dir written in the same form; ejecting any other volume
                        // shows nothing.
                        if (checkType != null && TextUtils.equals(checkType.getRootDir(), dir)) {
                            GeneralDialogManager.getInstance().show(ResManager.getInstance().getString(R.string.dialog_usb_eject));
                        }
                        break;
                    case ACTION_MEDIA_UNMOUNTED://卸载
                        KLog.i("扩展目录卸载: dir = " + dir);
                        break;
                    case ACTION_USB_DEVICE_ATTACHED://插入
                        KLog.i("扩展USB设备插入: dir = " + dir);
                        break;
                    case ACTION_USB_DEVICE_DETACHED://拔出
                        KLog.i("扩展USB设备拔出: dir = " + dir);
                        break;
                    default:
                        KLog.i("扩展目录: dir = " + dir + " action = " + rawAction);
                        break;
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.MEDIA_MOUNTED");
        intentFilter.addAction("android.intent.action.MEDIA_UNMOUNTED");
        intentFilter.addAction("android.intent.action.MEDIA_REMOVED");
        intentFilter.addAction("android.intent.action.MEDIA_EJECT");
        intentFilter.addAction("android.hardware.usb.action.USB_DEVICE_ATTACHED");
        intentFilter.addAction("android.hardware.usb.action.USB_DEVICE_DETACHED");
        // With a data scheme set, only intents whose data URI uses the file scheme match this
        // filter.
        intentFilter.addDataScheme("file");
        MyApplication.getInstance().registerReceiver(broadcastReceiver, intentFilter);
    }

}
