/*
 * Requests the audio and storage runtime permissions for the activity given to init and reports
 * the outcome over the event bus. An EventBusMsg with what 1 means nothing was missing or every
 * requested permission was granted, and what 2 means at least one was denied. Permissions missing
 * at init are tracked in a map until setResult, which the activity must feed with its permission
 * results, has an answer for each. The overlay check works separately and opens the system
 * settings screen when that permission is absent.
 */
package com.torvania.vod.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import com.torvania.vod.MyApplication;
import com.torvania.vod.data.eventbusmsg.EventBusMsg;
import com.torvania.vod.manager.EventBusManager;
import com.torvania.vod.utils.log.KLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

public class PermissionUtil {

    private static Activity mActivity;
    private static final int mRequestCode = 10000;// 请求代码
    private static String[] permissions = new String[]{// 所有需要到权限
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Holds only the permissions that were missing at the last init, each valued -1 until
     * answered, then 0 for denied or 1 for granted.
     */
    private static Map<String, Integer> mPermissionList = new HashMap<>();

    public static void init(AppCompatActivity activity) {
        mActivity = activity;
        initPermission();
    }

    public static boolean isHasOverlayPremission() {
        if (null == mActivity) {
            return false;
        }
        // Returns the state before the user acts: when overlay drawing is off, the settings screen
        // is opened and false is returned at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean open = Settings.canDrawOverlays(mActivity);
            KLog.e("open = " + open);
            if (!open) {
                initOverlayPermission();
            }
            return open;
        }
        return true;
    }

    /**
     * 初始化权限
     */
    private static void initPermission() {
        KLog.i("init permission");
        // Before Android M, permissions are granted at install time, so success is posted
        // immediately.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            KLog.i("SDK version is low. sdk = " + Build.VERSION.SDK_INT);
            msg = new EventBusMsg();
            msg.what = 1;
            EventBusManager.post(msg);
        } else {
            mPermissionList.clear();
            //判断权限是否有了，没有的话则存入一个集合中
            for (int i = 0; i < permissions.length; i++) {
                if (ContextCompat.checkSelfPermission(mActivity, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                    mPermissionList.put(permissions[i], -1); // -1未选择,0未授权,1已授权
                }
            }
            // Every entry just added is -1, so this is false exactly when at least one permission
            // is missing; the request then asks for all three, including those already granted.
            if (!isAllSelected()) {
                // 申请权限
                ActivityCompat.requestPermissions(mActivity, permissions, mRequestCode);
            } else {
                KLog.i("all permissions has reqeusted ... ");
                msg = new EventBusMsg();
                msg.what = 1;
                EventBusManager.post(msg);
            }
        }
    }

    private static EventBusMsg msg;

    /**
     * True when no entry is still -1, which includes an empty map.
     */
    private static boolean isAllSelected() {
        Iterator<String> item = mPermissionList.keySet().iterator();
        while (item.hasNext()) {
            String key = item.next();
            if (Objects.equals(mPermissionList.get(key), -1)) {
                return false;
            }
        }
        return true;
    }

    public static void setResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == mRequestCode) {
            boolean allGranted = true;
            for (int i = 0; i < permissions.length; i++) {
                KLog.i("permissions = " + permissions[i]);
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    if (mPermissionList.containsKey(permissions[i])) {
                        mPermissionList.put(permissions[i], 1);
                    }
                } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    if (mPermissionList.containsKey(permissions[i])) {
                        mPermissionList.put(permissions[i], 0);
                    }
                    // Set for any denied result, even for a permission that is not in the map.
                    allGranted = false;
                }
            }
            // Posts only once every tracked permission has an answer. For example, with only audio
            // missing, a grant gives what 1 and a denial gives what 2, while an empty result
            // leaves the entries at -1 and posts nothing.
            if (isAllSelected()) {
                msg = new EventBusMsg();
                if (allGranted) {
                    msg.what = 1;
                } else {
                    msg.what = 2;
                }
                KLog.i("permission has selected ... what = " + msg.what);
                EventBusManager.post(msg);
            }
        }
    }
    
    /**
     * 申请悬浮窗权限
     */
    private static void initOverlayPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        intent.setData(Uri.parse("package:" + MyApplication.getInstance().getPackageName()));
        // This reuses the permission request code, but the outcome arrives through the activity's
        // onActivityResult, not through setResult.
        mActivity.startActivityForResult(intent, mRequestCode);
    }
}
